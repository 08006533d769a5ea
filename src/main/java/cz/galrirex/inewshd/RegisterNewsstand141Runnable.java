package cz.galrirex.inewshd;

/**
 * When run, calls hideInitProgressBar on the activity given at construction.
 */
final class RegisterNewsstand141Runnable implements Runnable {
	private final MainActivity mainActivity;

	RegisterNewsstand141Runnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.hideInitProgressBar();
	}
}
