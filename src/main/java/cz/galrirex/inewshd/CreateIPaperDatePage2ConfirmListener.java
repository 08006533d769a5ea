/*
 * Dialog button listener bound to one edition and one view at construction. When a button is
 * pressed it passes that edition and view, followed by the dialog and the button index, to the
 * activity's deleteOlderEdition, so the handler receives the entry the dialog was created for
 * rather than any value current at press time.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;
import android.view.View;

import inews.model.PDFTitle;

public final class CreateIPaperDatePage2ConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final PDFTitle.PublicationDate.PDFEdition edition;
    public final View view;

    public CreateIPaperDatePage2ConfirmListener(MainActivity mainActivity, PDFTitle.PublicationDate.PDFEdition edition, View view) {
        this.activity = mainActivity;
        this.edition = edition;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.deleteOlderEdition(this.edition, this.view, dialogInterface, i);
    }
}
