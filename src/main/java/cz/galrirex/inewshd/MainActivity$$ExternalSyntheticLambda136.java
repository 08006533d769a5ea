/*
 * Callback for skuListener that keeps one Button and passes it, with every result string it
 * receives, to the static MainActivity.setMonthSkuLabel.
 */
package cz.galrirex.inewshd;

import android.widget.Button;

import de.zalrevex.inews.util.skuListener;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda136
        implements skuListener {

    public final /* synthetic */ Button button;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda136(Button button) {
        this.button = button;
    }

    @Override
    public final void onResult(String str) {
        MainActivity.setMonthSkuLabel(this.button, str);
    }
}
