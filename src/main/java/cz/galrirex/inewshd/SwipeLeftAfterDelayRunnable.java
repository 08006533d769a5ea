package cz.galrirex.inewshd;

/**
 * The flag is fixed at construction, so onSwipeLeftAfterDelay gets the value from build
 * time, not from run time.
 */
final class SwipeLeftAfterDelayRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final boolean flag;

	SwipeLeftAfterDelayRunnable(MainActivity mainActivity, boolean flag) {
		this.mainActivity = mainActivity;
		this.flag = flag;
	}

	@Override
	public void run() {
		mainActivity.onSwipeLeftAfterDelay(flag);
	}
}
