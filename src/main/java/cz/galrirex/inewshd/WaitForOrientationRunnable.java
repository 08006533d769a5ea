package cz.galrirex.inewshd;

import inews.model.Page;

/**
 * When run, passes the page and flag fixed at construction to waitForOrientationTask.
 */
final class WaitForOrientationRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final Page page;
	private final boolean flag;

	WaitForOrientationRunnable(MainActivity mainActivity, Page page, boolean flag) {
		this.mainActivity = mainActivity;
		this.page = page;
		this.flag = flag;
	}

	@Override
	public void run() {
		mainActivity.waitForOrientationTask(page, flag);
	}
}
