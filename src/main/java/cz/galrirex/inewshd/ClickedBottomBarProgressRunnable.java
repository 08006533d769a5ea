package cz.galrirex.inewshd;

import android.widget.ProgressBar;

/**
 * Passes the captured ProgressBar to the instance method showFirstPublicationDate on the
 * given activity.
 */
final class ClickedBottomBarProgressRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final ProgressBar progressBar;

	ClickedBottomBarProgressRunnable(MainActivity mainActivity, ProgressBar progressBar) {
		this.mainActivity = mainActivity;
		this.progressBar = progressBar;
	}

	@Override
	public void run() {
		mainActivity.showFirstPublicationDate(progressBar);
	}
}
