/*
 * Passes each long click to the remover fixed at construction; the remover's boolean tells Android
 * whether the click is consumed.
 */
package cz.galrirex.inewshd;

import android.view.View;

final class ArchiveEditionLongClickListener implements View.OnLongClickListener {
	private final MainActivity.ArchiveEditionRemover remover;

	ArchiveEditionLongClickListener(MainActivity.ArchiveEditionRemover remover) {
		this.remover = remover;
	}

	@Override
	public boolean onLongClick(View v) {
		return remover.removeEditionFromArchive(v);
	}
}
