package cz.galrirex.inewshd;

/**
 * Stateless runnable that initialises the app through MainActivity.instance.
 */
final class SetContentPage52Runnable implements Runnable {
	SetContentPage52Runnable() {
	}

	@Override
	public void run() {
		MainActivity.instance.initApp(false);
	}
}
