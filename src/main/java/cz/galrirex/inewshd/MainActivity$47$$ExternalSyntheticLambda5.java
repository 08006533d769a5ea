package cz.galrirex.inewshd;

import inews.model.PDFTitle;

/**
 * Runnable bound to one edition; every run calls the same MainActivity$47 handler with that
 * edition.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda5 implements Runnable {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$1;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda5(MainActivity$47 enclosing, PDFTitle.PublicationDate.PDFEdition pdfEdition) {
        this.f$0 = enclosing;
        this.f$1 = pdfEdition;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0.openEditionWhenReady(this.f$1);
    }
}
