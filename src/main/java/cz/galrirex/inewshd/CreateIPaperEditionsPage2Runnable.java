/*
 * Holds a publication date and, when run, asks the activity's rebuildEditionsPage to handle it;
 * the date is fixed at construction, so a queued instance uses that date, not one current at run
 * time.
 */
package cz.galrirex.inewshd;

import inews.model.PDFTitle;

public final class CreateIPaperEditionsPage2Runnable implements Runnable {
    public final MainActivity activity;
    public final PDFTitle.PublicationDate publicationDate;

    public CreateIPaperEditionsPage2Runnable(MainActivity mainActivity, PDFTitle.PublicationDate publicationDate) {
        this.activity = mainActivity;
        this.publicationDate = publicationDate;
    }

    @Override
    public final void run() {
        this.activity.rebuildEditionsPage(this.publicationDate);
    }
}
