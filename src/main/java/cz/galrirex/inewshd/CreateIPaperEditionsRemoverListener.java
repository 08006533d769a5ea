/*
 * View click handler that forwards the ArchiveEditionRemover given at construction, together with
 * the clicked view, to the static MainActivity.removeArchiveEdition, holding no activity
 * reference.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class CreateIPaperEditionsRemoverListener implements View.OnClickListener {
    public final MainActivity.ArchiveEditionRemover remover;

    public CreateIPaperEditionsRemoverListener(MainActivity.ArchiveEditionRemover remover) {
        this.remover = remover;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.removeArchiveEdition(remover, view);
    }
}
