package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.PDFTitle;

/**
 * Dialog handler bound to one PDFEdition. It passes that edition, the dialog and the which index
 * to cancelEditionDownloadOnConfirm.
 */
final class FillArchivePageEditionClickListener implements DialogInterface.OnClickListener {
	private final PDFTitle.PublicationDate.PDFEdition edition;

	FillArchivePageEditionClickListener(PDFTitle.PublicationDate.PDFEdition edition) {
		this.edition = edition;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.cancelEditionDownloadOnConfirm(edition, dialog, which);
	}
}
