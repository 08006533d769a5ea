/*
 * View click handler that ignores the clicked view and calls showCalendarActivity on the
 * MainActivity it was built with.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class CreateIPaperDateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CreateIPaperDateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showCalendarActivity();
    }
}
