/*
 * Dialog button listener that carries one e-paper edition, fixed at construction, and hands it,
 * together with the dialog and the pressed button, to the static
 * MainActivity.cancelEditionDownloadFromEditions.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

public final /* synthetic */ class CancelEditionDownloadListener
        implements DialogInterface.OnClickListener {

    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ CancelEditionDownloadListener(PDFTitle.PublicationDate.PDFEdition edition) {
        this.edition = edition;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity.cancelEditionDownloadFromEditions(this.edition, dialogInterface, which);
    }
}
