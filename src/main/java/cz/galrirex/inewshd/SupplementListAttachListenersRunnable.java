/*
 * Runnable that defers attachEditionListeners on the captured adapter, passing the view group and
 * edition fixed at construction.
 */
package cz.galrirex.inewshd;

import android.view.ViewGroup;

import inews.model.PDFTitle;

public final /* synthetic */ class SupplementListAttachListenersRunnable implements Runnable {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ ViewGroup group;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementListAttachListenersRunnable(SupplementListAdapter adapter, ViewGroup group, PDFTitle.PublicationDate.PDFEdition edition) {
        this.adapter = adapter;
        this.group = group;
        this.edition = edition;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The group is held by reference, so the call sees that view group as it is at run time.
        this.adapter.attachEditionListeners(this.group, this.edition);
    }
}
