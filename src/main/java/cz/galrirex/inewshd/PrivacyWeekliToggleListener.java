package cz.galrirex.inewshd;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Pairs the SharedPreferences with a boolean[]. On every toggle the static handler receives both,
 * plus the new checked state isChecked.
 */
public final /* synthetic */ class PrivacyWeekliToggleListener
        implements CompoundButton.OnCheckedChangeListener {

    public final /* synthetic */ SharedPreferences preferences;
    public final /* synthetic */ boolean[] changed;

    public /* synthetic */ PrivacyWeekliToggleListener(SharedPreferences preferences, boolean[] changed) {
        this.preferences = preferences;
        this.changed = changed;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainActivity.showPrivacySettingsWeekli(this.preferences, this.changed, compoundButton, isChecked);
    }
}
