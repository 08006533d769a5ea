/*
 * View click handler that passes the clicked view itself to onEditionsPageEditionTapped on the
 * captured MainActivity, so the activity receives the tapped view rather than a captured one.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class CreateIPaperEditionsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CreateIPaperEditionsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onEditionsPageEditionTapped(view);
    }
}
