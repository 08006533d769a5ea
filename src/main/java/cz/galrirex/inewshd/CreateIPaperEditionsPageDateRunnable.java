/*
 * Runnable that captures a MainActivity and a PublicationDate when built and, when run, calls
 * rebuildEditionsPageLater with that date; the date reference is fixed at construction, not read
 * when the runnable executes.
 */
package cz.galrirex.inewshd;

import inews.model.PDFTitle;

public final class CreateIPaperEditionsPageDateRunnable implements Runnable {
    public final MainActivity activity;
    public final PDFTitle.PublicationDate date;

    public CreateIPaperEditionsPageDateRunnable(MainActivity activity,
                                                PDFTitle.PublicationDate date) {
        this.activity = activity;
        this.date = date;
    }

    @Override
    public final void run() {
        activity.rebuildEditionsPageLater(date);
    }
}
