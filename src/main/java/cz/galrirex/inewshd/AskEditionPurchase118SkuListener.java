/*
 * Receives a SKU lookup result string and passes it, with the button captured at construction, to
 * the static MainActivity.setDaySkuLabel.
 */
package cz.galrirex.inewshd;

import android.widget.Button;

import de.zalrevex.inews.util.skuListener;

public final class AskEditionPurchase118SkuListener implements skuListener {
    public final Button button;

    public AskEditionPurchase118SkuListener(Button button) {
        this.button = button;
    }

    @Override
    public final void onResult(String str) {
        MainActivity.setDaySkuLabel(this.button, str);
    }
}
