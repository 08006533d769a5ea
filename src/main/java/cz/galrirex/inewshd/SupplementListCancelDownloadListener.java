package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog button listener bound to one edition. It needs no SupplementListAdapter instance
 * because it calls a static handler.
 */
public final /* synthetic */ class SupplementListCancelDownloadListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementListCancelDownloadListener(PDFTitle.PublicationDate.PDFEdition edition) {
        this.edition = edition;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SupplementListAdapter.onCancelDownloadClick(this.edition, dialogInterface, which);
    }
}
