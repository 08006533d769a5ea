/*
 * Long-click listener bound to one edition, forwarding it and the pressed view to the adapter's
 * onEditionLongClick.
 */
package cz.galrirex.inewshd;

import android.view.View;

import inews.model.PDFTitle;

public final /* synthetic */ class SupplementListEditionLongClickListener implements View.OnLongClickListener {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;

    public /* synthetic */ SupplementListEditionLongClickListener(SupplementListAdapter adapter, PDFTitle.PublicationDate.PDFEdition edition) {
        this.adapter = adapter;
        this.edition = edition;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // The adapter's boolean is returned as is; under View.OnLongClickListener, true marks the
        // long click consumed.
        return this.adapter.onEditionLongClick(this.edition, view);
    }
}
