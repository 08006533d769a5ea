package cz.galrirex.inewshd;

import android.view.View;
import android.view.ViewGroup;

import inews.model.PDFTitle;

/**
 * Click listener that keeps an activity, an edition and a container view group. On each click it
 * calls the activity's onArchiveEditionClick with them and the clicked view.
 */
public final /* synthetic */ class SupplementEditionClickListener
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ ViewGroup container;

    public /* synthetic */ SupplementEditionClickListener(MainActivity activity,
                                                          PDFTitle.PublicationDate.PDFEdition edition,
                                                          ViewGroup container) {
        this.activity = activity;
        this.edition = edition;
        this.container = container;
    }

    @Override
    public final void onClick(View v) {
        // The edition and container are fixed at construction, so one instance always acts for
        // that single edition and container.
        activity.onArchiveEditionClick(edition, container, v);
    }
}
