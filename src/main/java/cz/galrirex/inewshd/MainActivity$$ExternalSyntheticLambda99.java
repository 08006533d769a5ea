package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

import java.util.ArrayList;

/**
 * Dialog button listener that passes the captured list and page box, plus the dialog and the
 * clicked button index, to MainActivity's static open-media handler.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda99 implements DialogInterface.OnClickListener {
    public final /* synthetic */ ArrayList f$0;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox f$1;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda99(ArrayList arrayList, PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox pageBox) {
        this.f$0 = arrayList;
        this.f$1 = pageBox;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.handleOpenMediaBoxChoice(this.f$0, this.f$1, dialogInterface, i);
    }
}
