package cz.galrirex.inewshd;

import android.view.View;

/**
 * Click listener for the splash image that hides the splash when it is tapped.
 */
public final /* synthetic */ class MainActivity$3$$ExternalSyntheticLambda2 implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity$3._lambda$run$1(view);
    }
}
