/*
 * Click listener that holds an activity, a dialog, an edition and a store item, all final. Each
 * click calls the activity's onBuyItemClicked3 with them and the clicked view.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.PDFTitle;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda139
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ AppConfig.StoreItem item;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda139(MainActivity activity,
                                                                    Dialog dialog,
                                                                    PDFTitle.PublicationDate.PDFEdition edition,
                                                                    AppConfig.StoreItem item) {
        this.activity = activity;
        this.dialog = dialog;
        this.edition = edition;
        this.item = item;
    }

    /**
     * No state is kept between clicks; the result depends only on what onBuyItemClicked3 does with
     * the fixed arguments.
     */
    @Override
    public final void onClick(View v) {
        activity.onBuyItemClicked3(dialog, edition, item, v);
    }
}
