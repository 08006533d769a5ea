package cz.galrirex.inewshd;

import android.view.View;

/**
 * When run, calls the static fillArchiveFadeIn on the captured view. It holds no activity
 * reference.
 */
final class ArchiveFadeInRunnable implements Runnable {
	private final View view;

	ArchiveFadeInRunnable(View view) {
		this.view = view;
	}

	@Override
	public void run() {
		MainActivity.fillArchiveFadeIn(view);
	}
}
