package cz.galrirex.inewshd;

import android.view.View;

/**
 * Remover bound only to the activity. Its result comes from removeEditionFromEditionsPage
 * for the view passed in.
 */
final class EditionsPageEditionRemover implements MainActivity.ArchiveEditionRemover {
	private final MainActivity mainActivity;

	EditionsPageEditionRemover(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean removeEditionFromArchive(View view) {
		return mainActivity.removeEditionFromEditionsPage(view);
	}
}
