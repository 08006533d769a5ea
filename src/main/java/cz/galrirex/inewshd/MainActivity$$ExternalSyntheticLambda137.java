/*
 * Click listener that stores an activity, a dialog, an edition and a store item. On a click it
 * calls the activity's onBuyMonthClicked with those four values followed by the clicked view.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.PDFTitle;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda137
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ AppConfig.StoreItem item;

    /**
     * The argument order, dialog then edition then item, is the order onBuyMonthClicked receives
     * them, with the view added last.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda137(MainActivity activity,
                                                                    Dialog dialog,
                                                                    PDFTitle.PublicationDate.PDFEdition edition,
                                                                    AppConfig.StoreItem item) {
        this.activity = activity;
        this.dialog = dialog;
        this.edition = edition;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        activity.onBuyMonthClicked(dialog, edition, item, v);
    }
}
