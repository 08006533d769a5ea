package cz.galrirex.inewshd;

/**
 * When run, calls updateFirstEditionOnResume on the activity given at construction.
 */
final class PresentContentRunnable implements Runnable {
	private final MainActivity mainActivity;

	PresentContentRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.updateFirstEditionOnResume();
	}
}
