package cz.galrirex.inewshd;

import android.view.View;

import inews.model.PDFTitle;

/**
 * Long-click listener for one edition. Its result comes from the handler, and in Android a result
 * of true consumes the long click.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda7 implements View.OnLongClickListener {
    public final /* synthetic */ MainActivity$47 f$0;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition f$1;

    public /* synthetic */ MainActivity$47$$ExternalSyntheticLambda7(MainActivity$47 enclosing, PDFTitle.PublicationDate.PDFEdition pdfEdition) {
        this.f$0 = enclosing;
        this.f$1 = pdfEdition;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return this.f$0.onEditionLongClick(this.f$1, view);
    }
}
