package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog listener holding one edition. It calls a static handler, so it keeps no activity
 * reference.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda16
        implements DialogInterface.OnClickListener {

    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$0;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda16(PDFTitle.PublicationDate.PDFEdition pDFEdition) {
        this.f$0 = pDFEdition;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelEditionDownloadFromEditions(this.f$0, dialogInterface, i);
    }
}
