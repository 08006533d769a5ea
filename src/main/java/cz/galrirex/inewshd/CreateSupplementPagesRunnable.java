/*
 * Runnable that captures a MainActivity and one PDFEdition when built and, when run, calls
 * waitForEditionTask with that edition; the edition reference is fixed at construction, not looked
 * up later.
 */
package cz.galrirex.inewshd;

import inews.model.PDFTitle;

public final class CreateSupplementPagesRunnable implements Runnable {
    public final MainActivity activity;
    public final PDFTitle.PublicationDate.PDFEdition edition;

    public CreateSupplementPagesRunnable(MainActivity activity,
                                         PDFTitle.PublicationDate.PDFEdition edition) {
        this.activity = activity;
        this.edition = edition;
    }

    @Override
    public final void run() {
        activity.waitForEditionTask(edition);
    }
}
