/*
 * Bundles an edition, a string and a container view so that the activity's
 * loadSupplementPagesAsync can be invoked later with all three. Each value is captured at
 * construction and passed unchanged, in constructor order, when run() executes, so what the
 * handler receives depends on the moment of creation, not of execution.
 */
package cz.galrirex.inewshd;

import android.view.ViewGroup;

import inews.model.PDFTitle;

public final class LoadSupplementPagesRunnable implements Runnable {
    public final MainActivity activity;
    public final PDFTitle.PublicationDate.PDFEdition edition;
    public final String text;
    public final ViewGroup viewGroup;

    public LoadSupplementPagesRunnable(MainActivity mainActivity, PDFTitle.PublicationDate.PDFEdition edition, String str, ViewGroup viewGroup) {
        this.activity = mainActivity;
        this.edition = edition;
        this.text = str;
        this.viewGroup = viewGroup;
    }

    @Override
    public final void run() {
        this.activity.loadSupplementPagesAsync(this.edition, this.text, this.viewGroup);
    }
}
