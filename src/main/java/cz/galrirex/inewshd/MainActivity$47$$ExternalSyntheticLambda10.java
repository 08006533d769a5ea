package cz.galrirex.inewshd;

import android.view.View;

import de.zalrevex.inews.util.Supplement;

/**
 * Supplement click listener with the same captured data as Lambda1, but routed to a different
 * MainActivity$47 handler.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda10 implements View.OnClickListener {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ Supplement f$1;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda10(MainActivity$47 enclosing, Supplement supplement) {
        this.f$0 = enclosing;
        this.f$1 = supplement;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0.openSupplementExternally(this.f$1, view);
    }
}
