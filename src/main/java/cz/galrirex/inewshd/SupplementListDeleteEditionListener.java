package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog button listener bound to one edition. It forwards the edition, the dialog and the clicked
 * button index to the SupplementListAdapter instance.
 */
public final /* synthetic */ class SupplementListDeleteEditionListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementListDeleteEditionListener(SupplementListAdapter adapter, PDFTitle.PublicationDate.PDFEdition edition) {
        this.adapter = adapter;
        this.edition = edition;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.adapter.onDeleteEditionClick(this.edition, dialogInterface, which);
    }
}
