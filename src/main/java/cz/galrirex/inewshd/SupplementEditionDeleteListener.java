package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog button listener that binds one edition to onSupplementEditionDelete.
 */
public final /* synthetic */ class SupplementEditionDeleteListener
        implements DialogInterface.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementEditionDeleteListener(MainActivity activity,
                                                           PDFTitle.PublicationDate.PDFEdition edition) {
        this.activity = activity;
        this.edition = edition;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the pressed button or item index that Android supplies. It is forwarded
        // unchanged, after the edition.
        activity.onSupplementEditionDelete(edition, dialogInterface, which);
    }
}
