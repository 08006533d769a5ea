package cz.galrirex.inewshd;

/**
 * When run, calls checkForUpdate(false) on the activity given at construction.
 */
final class ClickedBottomBar26Runnable implements Runnable {
	private final MainActivity mainActivity;

	ClickedBottomBar26Runnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.checkForUpdate(false);
	}
}
