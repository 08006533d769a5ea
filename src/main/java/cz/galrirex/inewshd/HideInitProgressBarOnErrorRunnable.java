package cz.galrirex.inewshd;

/**
 * When run, calls hideInitProgressBarOnError on the activity given at construction.
 */
final class HideInitProgressBarOnErrorRunnable implements Runnable {
	private final MainActivity mainActivity;

	HideInitProgressBarOnErrorRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.hideInitProgressBarOnError();
	}
}
