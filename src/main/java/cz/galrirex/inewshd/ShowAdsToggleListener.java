/*
 * Checked-change listener that passes the toggled button and its new checked state straight to the
 * activity's onShowAdsToggled, with no filtering of repeated states.
 */
package cz.galrirex.inewshd;

import android.widget.CompoundButton;

public final class ShowAdsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public ShowAdsToggleListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.onShowAdsToggled(compoundButton, z);
    }
}
