package cz.galrirex.inewshd;

import android.widget.CompoundButton;

/**
 * changed is held by reference, so element writes made by the handler are seen by every holder of
 * that array.
 */
public final /* synthetic */ class PrivacyGaTrackingToggleListener
        implements CompoundButton.OnCheckedChangeListener {

    public final /* synthetic */ boolean[] changed;

    public /* synthetic */ PrivacyGaTrackingToggleListener(boolean[] changed) {
        this.changed = changed;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainActivity.showPrivacySettingsGaTracking(this.changed, compoundButton, isChecked);
    }
}
