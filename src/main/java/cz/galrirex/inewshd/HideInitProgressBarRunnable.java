package cz.galrirex.inewshd;

/**
 * When run, calls hideInitProgressBar on the activity given at construction.
 */
final class HideInitProgressBarRunnable implements Runnable {
	private final MainActivity mainActivity;

	HideInitProgressBarRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.hideInitProgressBar();
	}
}
