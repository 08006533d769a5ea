/*
 * Callback for skuListener that remembers one Button and hands it, together with each result
 * string, to the static MainActivity.setWeekSkuLabel.
 */
package cz.galrirex.inewshd;

import android.widget.Button;

import de.zalrevex.inews.util.skuListener;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda134
        implements skuListener {

    public final /* synthetic */ Button button;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda134(Button button) {
        this.button = button;
    }

    @Override
    public final void onResult(String str) {
        MainActivity.setWeekSkuLabel(this.button, str);
    }
}
