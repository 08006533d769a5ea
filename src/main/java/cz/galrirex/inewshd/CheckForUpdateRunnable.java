package cz.galrirex.inewshd;

/**
 * When run, runs the update check (UpdateUtils.checkForUpdate) for the activity given at construction.
 */
final class CheckForUpdateRunnable implements Runnable {
	private final MainActivity mainActivity;

	CheckForUpdateRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		UpdateUtils.checkForUpdate(mainActivity, 0);
	}
}
