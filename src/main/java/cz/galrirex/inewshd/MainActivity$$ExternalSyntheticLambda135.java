/*
 * Click listener that binds an activity, a dialog, an edition and a store item at construction.
 * Each click sends those four values and the clicked view to the activity's onBuyItemClicked.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.PDFTitle;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda135
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ AppConfig.StoreItem item;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda135(MainActivity activity,
                                                                    Dialog dialog,
                                                                    PDFTitle.PublicationDate.PDFEdition edition,
                                                                    AppConfig.StoreItem item) {
        this.activity = activity;
        this.dialog = dialog;
        this.edition = edition;
        this.item = item;
    }

    /**
     * Nothing is checked or changed here, so any null captured at construction reaches
     * onBuyItemClicked as is.
     */
    @Override
    public final void onClick(View v) {
        activity.onBuyItemClicked(dialog, edition, item, v);
    }
}
