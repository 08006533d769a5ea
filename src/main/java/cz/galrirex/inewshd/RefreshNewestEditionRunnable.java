package cz.galrirex.inewshd;

/**
 * When run, calls refreshNewestEdition on the activity given at construction.
 */
final class RefreshNewestEditionRunnable implements Runnable {
	private final MainActivity mainActivity;

	RefreshNewestEditionRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.refreshNewestEdition();
	}
}
