/*
 * Stateless checked-change listener; every toggle passes the button and its new checked state to
 * the static MainActivity.onGaTrackingToggled.
 */
package cz.galrirex.inewshd;

import android.widget.CompoundButton;

public final class GaTrackingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public GaTrackingToggleListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MainActivity.onGaTrackingToggled(compoundButton, z);
    }
}
