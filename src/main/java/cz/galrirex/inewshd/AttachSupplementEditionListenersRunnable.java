/*
 * Wraps a single call on the activity as a Runnable for later execution; its three fields are set
 * once at construction and never reassigned, so every run repeats the same call with the same
 * group and edition.
 */
package cz.galrirex.inewshd;

import android.view.ViewGroup;

import inews.model.PDFTitle;

/**
 * When run, passes the captured ViewGroup and PDFEdition to attachSupplementEditionListeners on the
 * activity.
 */
final class AttachSupplementEditionListenersRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final ViewGroup group;
	private final PDFTitle.PublicationDate.PDFEdition edition;

	AttachSupplementEditionListenersRunnable(MainActivity mainActivity, ViewGroup group, PDFTitle.PublicationDate.PDFEdition edition) {
		this.mainActivity = mainActivity;
		this.group = group;
		this.edition = edition;
	}

	@Override
	public void run() {
		mainActivity.attachSupplementEditionListeners(group, edition);
	}
}
