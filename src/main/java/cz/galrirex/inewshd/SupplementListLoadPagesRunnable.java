package cz.galrirex.inewshd;

import android.view.ViewGroup;

import inews.model.PDFTitle;

/**
 * Runnable that captures an edition, a string and a view group, all fixed at construction, and
 * passes them in that order to SupplementListAdapter.
 */
public final /* synthetic */ class SupplementListLoadPagesRunnable implements Runnable {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ String hrefEmpty;
    public final /* synthetic */ ViewGroup group;

    public /* synthetic */ SupplementListLoadPagesRunnable(SupplementListAdapter adapter, PDFTitle.PublicationDate.PDFEdition edition, String hrefEmpty, ViewGroup group) {
        this.adapter = adapter;
        this.edition = edition;
        this.hrefEmpty = hrefEmpty;
        this.group = group;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.adapter.loadEditionPages(this.edition, this.hrefEmpty, this.group);
    }
}
