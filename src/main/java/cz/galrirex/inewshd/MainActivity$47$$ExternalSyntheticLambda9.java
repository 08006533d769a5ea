package cz.galrirex.inewshd;

import android.view.ViewGroup;

import inews.model.PDFTitle;

/**
 * Runnable that captures an edition, a string and a view group, all fixed at construction, and
 * passes them in that order to MainActivity$47.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda9 implements Runnable {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ ViewGroup f$3;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda9(MainActivity$47 enclosing, PDFTitle.PublicationDate.PDFEdition pdfEdition, String str, ViewGroup viewGroup) {
        this.f$0 = enclosing;
        this.f$1 = pdfEdition;
        this.f$2 = str;
        this.f$3 = viewGroup;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0.loadEditionPages(this.f$1, this.f$2, this.f$3);
    }
}
