package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog button listener bound to one edition. It forwards the edition, the dialog and the clicked
 * button index to the MainActivity$47 instance.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda3 implements DialogInterface.OnClickListener {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$1;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda3(MainActivity$47 enclosing, PDFTitle.PublicationDate.PDFEdition pdfEdition) {
        this.f$0 = enclosing;
        this.f$1 = pdfEdition;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.f$0.onDeleteEditionClick(this.f$1, dialogInterface, i);
    }
}
