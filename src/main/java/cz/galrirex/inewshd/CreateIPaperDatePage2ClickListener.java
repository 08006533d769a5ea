/*
 * View click listener that sends every click, with the clicked view, to the activity's
 * onOlderEditionTapped; it carries only the activity reference.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class CreateIPaperDatePage2ClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CreateIPaperDatePage2ClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onOlderEditionTapped(view);
    }
}
