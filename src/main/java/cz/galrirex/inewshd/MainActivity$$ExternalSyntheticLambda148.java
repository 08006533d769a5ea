package cz.galrirex.inewshd;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Like the neighbouring toggle listener, but for handler 49. f$1 is shared by reference, so
 * element writes are seen by every holder of that array.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda148
        implements CompoundButton.OnCheckedChangeListener {

    public final /* synthetic */ SharedPreferences f$0;
    public final /* synthetic */ boolean[] f$1;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda148(SharedPreferences sharedPreferences, boolean[] zArr) {
        this.f$0 = sharedPreferences;
        this.f$1 = zArr;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MainActivity.showPrivacySettingsAds(this.f$0, this.f$1, compoundButton, z);
    }
}
