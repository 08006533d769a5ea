package cz.galrirex.inewshd;

import android.widget.CompoundButton;

/**
 * Works like ShowAdsToggleListener but goes to a different handler. The boolean is
 * the new checked state.
 */
public final class AttachLogToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public AttachLogToggleListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.onAttachLogToggled(compoundButton, z);
    }
}
