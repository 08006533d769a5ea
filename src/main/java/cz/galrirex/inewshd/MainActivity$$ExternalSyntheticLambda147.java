package cz.galrirex.inewshd;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Pairs the SharedPreferences with a boolean[]. On every toggle the static handler receives both,
 * plus the new checked state z.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda147
        implements CompoundButton.OnCheckedChangeListener {

    public final /* synthetic */ SharedPreferences f$0;
    public final /* synthetic */ boolean[] f$1;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda147(SharedPreferences sharedPreferences, boolean[] zArr) {
        this.f$0 = sharedPreferences;
        this.f$1 = zArr;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MainActivity.showPrivacySettingsWeekli(this.f$0, this.f$1, compoundButton, z);
    }
}
