/*
 * Forwards each click on a view to onBottomBarClick of the activity given at construction, passing
 * the clicked view along unchanged.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final /* synthetic */ class BottomBarClickListener implements View.OnClickListener {
    public final /* synthetic */ MainActivity activity;

    public /* synthetic */ BottomBarClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBottomBarClick(view);
    }
}
