/*
 * Click listener that captures an activity, a dialog, an edition and a store item when it is
 * built. On each click it passes all four, plus the clicked view, to the activity's
 * onBuyEditionClicked.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.PDFTitle;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda133
        implements View.OnClickListener {

    /**
     * The captured references stay fixed for this listener's lifetime, so the activity and dialog
     * stay reachable as long as something holds the listener.
     */
    public final /* synthetic */
    MainActivity activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ AppConfig.StoreItem item;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda133(MainActivity activity,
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
        activity.onBuyEditionClicked(dialog, edition, item, v);
    }
}
