/*
 * Adapts an ArchiveEditionRemover into a click listener: each click passes the remover and the
 * clicked view to the static MainActivity.removeArchiveEdition, which does the work.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class ArchiveEditionRemoveClickListener implements View.OnClickListener {
    public final MainActivity.ArchiveEditionRemover remover;

    public ArchiveEditionRemoveClickListener(MainActivity.ArchiveEditionRemover archiveEditionRemover) {
        this.remover = archiveEditionRemover;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.removeArchiveEdition(this.remover, view);
    }
}
