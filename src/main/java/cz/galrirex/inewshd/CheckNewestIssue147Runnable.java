package cz.galrirex.inewshd;

/**
 * When run, calls lambda$checkNewestIssue$147 on the activity given at construction.
 */
final class CheckNewestIssue147Runnable implements Runnable {
	private final MainActivity mainActivity;

	CheckNewestIssue147Runnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.lambda$checkNewestIssue$147();
	}
}
