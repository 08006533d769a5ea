package cz.galrirex.inewshd;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Like the neighbouring toggle listener, but for showPrivacySettingsAds. changed is shared by
 * reference, so element writes are seen by every holder of that array.
 */
public final /* synthetic */ class PrivacyAdsToggleListener
        implements CompoundButton.OnCheckedChangeListener {

    public final /* synthetic */ SharedPreferences preferences;
    public final /* synthetic */ boolean[] changed;

    public /* synthetic */ PrivacyAdsToggleListener(SharedPreferences preferences, boolean[] changed) {
        this.preferences = preferences;
        this.changed = changed;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainActivity.showPrivacySettingsAds(this.preferences, this.changed, compoundButton, isChecked);
    }
}
