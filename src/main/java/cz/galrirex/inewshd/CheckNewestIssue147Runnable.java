package cz.galrirex.inewshd;

/**
 * When run, calls refreshNewestEdition on the activity given at construction.
 */
final class CheckNewestIssue147Runnable implements Runnable {
	private final MainActivity mainActivity;

	CheckNewestIssue147Runnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.refreshNewestEdition();
	}
}
