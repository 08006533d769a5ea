package cz.galrirex.inewshd;

/**
 * When run, calls hideInitProgressBarOnError on the activity given at construction.
 */
final class RegisterNewsstand142Runnable implements Runnable {
	private final MainActivity mainActivity;

	RegisterNewsstand142Runnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.hideInitProgressBarOnError();
	}
}
