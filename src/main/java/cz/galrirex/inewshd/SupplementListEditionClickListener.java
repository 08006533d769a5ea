/*
 * Click listener bound to one edition and view group; each click forwards them with the clicked
 * view to the adapter's onEditionClick.
 */
package cz.galrirex.inewshd;

import android.view.View;
import android.view.ViewGroup;

import inews.model.PDFTitle;

public final /* synthetic */ class SupplementListEditionClickListener implements View.OnClickListener {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ PDFTitle.PublicationDate.PDFEdition edition;
    public final /* synthetic */ ViewGroup group;

    public /* synthetic */ SupplementListEditionClickListener(SupplementListAdapter adapter, PDFTitle.PublicationDate.PDFEdition edition, ViewGroup group) {
        this.adapter = adapter;
        this.edition = edition;
        this.group = group;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view is the one Android supplies and is passed last; the group is the one
        // fixed at construction.
        this.adapter.onEditionClick(this.edition, this.group, view);
    }
}
