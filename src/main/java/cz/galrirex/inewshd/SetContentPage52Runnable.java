package cz.galrirex.inewshd;

/**
 * Stateless runnable that calls the static lambda$setContentPage$52.
 */
final class SetContentPage52Runnable implements Runnable {
	SetContentPage52Runnable() {
	}

	@Override
	public void run() {
		MainActivity.lambda$setContentPage$52();
	}
}
