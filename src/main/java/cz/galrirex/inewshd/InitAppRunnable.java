package cz.galrirex.inewshd;

/**
 * Stateless runnable that initialises the app through MainActivity.instance.
 */
final class InitAppRunnable implements Runnable {
	InitAppRunnable() {
	}

	@Override
	public void run() {
		MainActivity.instance.initApp(false);
	}
}
