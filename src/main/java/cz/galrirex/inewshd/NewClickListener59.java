package cz.galrirex.inewshd;

import android.view.View;

/**
 * Forwards clicks to onSwipeUpClick on the activity given at construction.
 */
final class NewClickListener59 implements View.OnClickListener {
	private final MainActivity mainActivity;

	NewClickListener59(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.onSwipeUpClick(v);
	}
}
