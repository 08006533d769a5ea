package cz.galrirex.inewshd;

import android.widget.CompoundButton;

/**
 * f$0 is held by reference, so element writes made by the handler are seen by every holder of that
 * array.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda146
        implements CompoundButton.OnCheckedChangeListener {

    public final /* synthetic */ boolean[] f$0;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda146(boolean[] zArr) {
        this.f$0 = zArr;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MainActivity.showPrivacySettingsGaTracking(this.f$0, compoundButton, z);
    }
}
