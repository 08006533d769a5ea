/*
 * Passes each click on the attached view to the remover fixed at construction, discarding the
 * boolean it returns.
 */
package cz.galrirex.inewshd;

import android.view.View;

final class ArchiveEditionClickListener implements View.OnClickListener {
	private final MainActivity.ArchiveEditionRemover remover;

	ArchiveEditionClickListener(MainActivity.ArchiveEditionRemover remover) {
		this.remover = remover;
	}

	@Override
	public void onClick(View v) {
		remover.removeEditionFromArchive(v);
	}
}
