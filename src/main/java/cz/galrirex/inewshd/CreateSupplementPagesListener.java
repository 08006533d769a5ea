/*
 * Dialog button listener that behaves like CreateIPaperDatePage2EditionListener: a press forwards
 * the captured edition, the dialog and the button index to the static
 * MainActivity.cancelEditionDownloadOnConfirm.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

public final class CreateSupplementPagesListener implements DialogInterface.OnClickListener {
    public final PDFTitle.PublicationDate.PDFEdition edition;

    public CreateSupplementPagesListener(PDFTitle.PublicationDate.PDFEdition edition) {
        this.edition = edition;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelEditionDownloadOnConfirm(this.edition, dialogInterface, i);
    }
}
