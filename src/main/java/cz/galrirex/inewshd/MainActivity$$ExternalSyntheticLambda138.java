/*
 * Click listener that captures an activity, a dialog, an edition and a store item at build time.
 * Every click forwards them unchanged, with the clicked view, to the activity's onBuyItemClicked2.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.PDFTitle;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda138
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ AppConfig.StoreItem item;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda138(MainActivity activity,
                                                                    Dialog dialog,
                                                                    PDFTitle.PublicationDate.PDFEdition edition,
                                                                    AppConfig.StoreItem item) {
        this.activity = activity;
        this.dialog = dialog;
        this.edition = edition;
        this.item = item;
    }

    /**
     * The same captured values are used on every click, so a repeated click calls
     * onBuyItemClicked2 again with the same dialog, edition and item.
     */
    @Override
    public final void onClick(View v) {
        activity.onBuyItemClicked2(dialog, edition, item, v);
    }
}
