/*
 * Click listener bound to one dialog and an int index; each click passes both, plus the clicked
 * view, to the activity's onSettingsOkClicked, so one instance serves one dialog and index pair.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

public final class SettingsOkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public final int index;

    public SettingsOkClickListener(MainActivity mainActivity, Dialog dialog, int i) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSettingsOkClicked(this.dialog, this.index, view);
    }
}
