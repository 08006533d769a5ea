package cz.galrirex.inewshd;

import android.view.ViewGroup;

import inews.model.PDFTitle;

/**
 * Runnable that captures a view group and an edition, and passes them to the handler with the view
 * group first and the edition second.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda8 implements Runnable {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ ViewGroup f$1;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$2;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda8(MainActivity$47 enclosing, ViewGroup viewGroup, PDFTitle.PublicationDate.PDFEdition pdfEdition) {
        this.f$0 = enclosing;
        this.f$1 = viewGroup;
        this.f$2 = pdfEdition;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0.attachEditionListeners(this.f$1, this.f$2);
    }
}
