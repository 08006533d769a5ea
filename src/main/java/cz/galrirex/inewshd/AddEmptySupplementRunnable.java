package cz.galrirex.inewshd;

import inews.model.PDFTitle;

/**
 * When run, passes the captured string and PDFEdition to addEmptySupplement. Both are fixed when
 * the runnable is created.
 */
final class AddEmptySupplementRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final String value;
	private final PDFTitle.PublicationDate.PDFEdition edition;

	AddEmptySupplementRunnable(MainActivity mainActivity, String value, PDFTitle.PublicationDate.PDFEdition edition) {
		this.mainActivity = mainActivity;
		this.value = value;
		this.edition = edition;
	}

	@Override
	public void run() {
		mainActivity.addEmptySupplement(value, edition);
	}
}
