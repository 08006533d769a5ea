/*
 * Implements MainActivity.ArchiveEditionRemover by delegating removeEditionFromArchive to the
 * activity's removeOlderEdition and returning its boolean unchanged, so it can be handed to
 * ArchiveEditionRemoveClickListener.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class CreateIPaperDatePage2EditionRemover implements MainActivity.ArchiveEditionRemover {
    public final MainActivity activity;

    public CreateIPaperDatePage2EditionRemover(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean removeEditionFromArchive(View view) {
        return this.activity.removeOlderEdition(view);
    }
}
