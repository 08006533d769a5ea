package cz.galrirex.inewshd;

import android.view.View;

/**
 * Forwards clicks to onSwipeUpClick on the activity given at construction.
 */
final class SwipeUpClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;

	SwipeUpClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.onSwipeUpClick(v);
	}
}
