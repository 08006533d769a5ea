package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog button listener that binds one edition to createSupplementPages handler 74.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda14
        implements DialogInterface.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda14(MainActivity activity,
                                                                   PDFTitle.PublicationDate.PDFEdition edition) {
        this.activity = activity;
        this.edition = edition;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // i is the pressed button or item index that Android supplies. It is forwarded unchanged,
        // after the edition.
        activity.onSupplementEditionDelete(edition, dialogInterface, i);
    }
}
