package cz.galrirex.inewshd;

import android.view.View;

/**
 * Holds one string. The static handler receives it together with the clicked view.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda2
        implements View.OnClickListener {

    public final /* synthetic */ String f$0;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda2(String str) {
        this.f$0 = str;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.openInterstitialAdLink(this.f$0, view);
    }
}
