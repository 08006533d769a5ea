package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog button listener bound to one edition. It needs no MainActivity$47 instance because it
 * calls a static handler.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda0 implements DialogInterface.OnClickListener {
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$0;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda0(PDFTitle.PublicationDate.PDFEdition pdfEdition) {
        this.f$0 = pdfEdition;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity$47.onCancelDownloadClick(this.f$0, dialogInterface, i);
    }
}
