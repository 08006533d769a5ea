/*
 * Checked-change listener tied to one layout. Each toggle passes that layout, then the toggled
 * button and its new checked state, to the activity's newsstandAlarmCheckTask, so the handler
 * works on the layout captured at construction rather than one looked up at toggle time.
 */
package cz.galrirex.inewshd;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class NewsstandAlarmCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final LinearLayout layout;

    public NewsstandAlarmCheckListener(MainActivity mainActivity, LinearLayout linearLayout) {
        this.activity = mainActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.newsstandAlarmCheckTask(this.layout, compoundButton, z);
    }
}
