/*
 * Checked-change listener bound to a button and a dialog at construction. Each toggle passes them,
 * followed by the toggled control and its new checked state, to the activity's
 * onUserLayoutToggled, so the handler gets the button and dialog supplied when this listener was
 * created.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CompoundButton;

public final class UserLayoutToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final Button button;
    public final Dialog dialog;

    public UserLayoutToggleListener(MainActivity mainActivity, Button button, Dialog dialog) {
        this.activity = mainActivity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.onUserLayoutToggled(this.button, this.dialog, compoundButton, z);
    }
}
