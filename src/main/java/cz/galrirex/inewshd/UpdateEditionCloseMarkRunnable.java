/*
 * Runnable that captures a MainActivity, a View and a PDFEdition and, when run, calls
 * updateEditionCloseMark on the activity with that view and edition.
 */
package cz.galrirex.inewshd;

import android.view.View;

import inews.model.PDFTitle;

public final class UpdateEditionCloseMarkRunnable implements Runnable {
    public final MainActivity activity;
    public final PDFTitle.PublicationDate.PDFEdition edition;
    public final View view;

    /**
     * Constructor takes view before edition, and run passes them to updateEditionCloseMark in that
     * same order.
     */
    public UpdateEditionCloseMarkRunnable(MainActivity activity,
                                          View view,
                                          PDFTitle.PublicationDate.PDFEdition edition) {
        this.activity = activity;
        this.view = view;
        this.edition = edition;
    }

    @Override
    public final void run() {
        activity.updateEditionCloseMark(view, edition);
    }
}
