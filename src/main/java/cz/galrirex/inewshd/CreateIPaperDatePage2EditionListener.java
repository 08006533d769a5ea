/*
 * Dialog button listener tied to one edition: a press forwards that edition, the dialog and the
 * button index to the static MainActivity.cancelEditionDownloadOnConfirm, the same target
 * CreateSupplementPagesListener uses.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

public final class CreateIPaperDatePage2EditionListener implements DialogInterface.OnClickListener {
    public final PDFTitle.PublicationDate.PDFEdition edition;

    public CreateIPaperDatePage2EditionListener(PDFTitle.PublicationDate.PDFEdition edition) {
        this.edition = edition;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelEditionDownloadOnConfirm(this.edition, dialogInterface, i);
    }
}
