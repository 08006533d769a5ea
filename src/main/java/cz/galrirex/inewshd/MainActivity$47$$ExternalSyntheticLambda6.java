package cz.galrirex.inewshd;

import android.view.View;
import android.view.ViewGroup;

import inews.model.PDFTitle;

/**
 * Click listener that captures an edition and a view group at construction. The handler receives
 * both of them plus the clicked view.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda6 implements View.OnClickListener {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$1;
    public final /* synthetic */ ViewGroup f$2;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda6(MainActivity$47 enclosing, PDFTitle.PublicationDate.PDFEdition pdfEdition, ViewGroup viewGroup) {
        this.f$0 = enclosing;
        this.f$1 = pdfEdition;
        this.f$2 = viewGroup;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0.onEditionClick(this.f$1, this.f$2, view);
    }
}
