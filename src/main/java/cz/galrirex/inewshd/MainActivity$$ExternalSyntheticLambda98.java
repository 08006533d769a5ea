package cz.galrirex.inewshd;

import android.view.View;

/**
 * Click listener that passes the clicked view on to MainActivity's bottom bar click handler and
 * keeps no other state.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda98 implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda98(MainActivity mainActivity) {
        this.f$0 = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0.onBottomBarClick(view);
    }
}
