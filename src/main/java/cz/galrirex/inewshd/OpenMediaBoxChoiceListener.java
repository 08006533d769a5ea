/*
 * Dialog click listener that hands a captured list and page box, plus the dialog and clicked
 * index, to a static MainActivity handler.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

import java.util.ArrayList;

public final /* synthetic */ class OpenMediaBoxChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Raw list held by reference, so later changes to it are seen at click time.
     */
    public final /* synthetic */ ArrayList types;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox pageBox;

    public /* synthetic */ OpenMediaBoxChoiceListener(ArrayList types, PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox pageBox) {
        this.types = types;
        this.pageBox = pageBox;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity.handleOpenMediaBoxChoice(this.types, this.pageBox, dialogInterface, which);
    }
}
