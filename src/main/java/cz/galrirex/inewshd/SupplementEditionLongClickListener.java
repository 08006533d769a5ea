/*
 * Long-click listener that holds an activity and one edition. Each long click is passed, with the
 * view, to the activity's onSupplementEditionLongClick.
 */
package cz.galrirex.inewshd;

import android.view.View;

import inews.model.PDFTitle;

public final /* synthetic */ class SupplementEditionLongClickListener
        implements View.OnLongClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementEditionLongClickListener(MainActivity activity,
                                                              PDFTitle.PublicationDate.PDFEdition edition) {
        this.activity = activity;
        this.edition = edition;
    }

    @Override
    public final boolean onLongClick(View v) {
        // The activity's boolean is returned as is, and Android treats true as the long click
        // having been handled.
        return activity.onSupplementEditionLongClick(edition, v);
    }
}
