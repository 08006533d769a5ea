package cz.galrirex.inewshd;

import android.widget.ProgressBar;

/**
 * Holds only the ProgressBar and calls the static hideProgressBar with it.
 */
final class ClickedBottomBarProgressStaticRunnable implements Runnable {
	private final ProgressBar progressBar;

	ClickedBottomBarProgressStaticRunnable(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void run() {
		MainActivity.hideProgressBar(progressBar);
	}
}
