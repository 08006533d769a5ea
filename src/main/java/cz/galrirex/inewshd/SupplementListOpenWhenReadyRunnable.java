package cz.galrirex.inewshd;

import inews.model.PDFTitle;

/**
 * Runnable bound to one edition; every run calls the same SupplementListAdapter handler with that
 * edition.
 */
public final /* synthetic */ class SupplementListOpenWhenReadyRunnable implements Runnable {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementListOpenWhenReadyRunnable(SupplementListAdapter adapter, PDFTitle.PublicationDate.PDFEdition edition) {
        this.adapter = adapter;
        this.edition = edition;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.adapter.openEditionWhenReady(this.edition);
    }
}
