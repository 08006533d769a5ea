/*
 * Runnable that captures a MainActivity and one PDFEdition when built and, when run, calls
 * fetchEditionPages with that edition on the activity.
 */
package cz.galrirex.inewshd;

import inews.model.PDFTitle;

public final class ShowPreferredEditionRunnable implements Runnable {
    public final PDFTitle.PublicationDate.PDFEdition edition;
    public final MainActivity activity;

    public ShowPreferredEditionRunnable(MainActivity activity, PDFTitle.PublicationDate.PDFEdition edition) {
        this.activity = activity;
        this.edition = edition;
    }

    @Override
    public final void run() {
        activity.fetchEditionPages(edition);
    }
}
