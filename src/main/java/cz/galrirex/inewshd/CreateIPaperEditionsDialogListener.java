/*
 * Dialog button callback that keeps one PDFEdition from construction and, on each click, passes it
 * with the dialog and button index to the static MainActivity.cancelEditionDownloadFromEditions,
 * holding no activity reference.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

public final class CreateIPaperEditionsDialogListener implements DialogInterface.OnClickListener {
    public final PDFTitle.PublicationDate.PDFEdition edition;

    public CreateIPaperEditionsDialogListener(PDFTitle.PublicationDate.PDFEdition edition) {
        this.edition = edition;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.cancelEditionDownloadFromEditions(edition, dialog, which);
    }
}
