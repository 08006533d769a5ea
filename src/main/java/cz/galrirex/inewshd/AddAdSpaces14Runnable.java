package cz.galrirex.inewshd;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * When run, hands the ConstraintLayout given at construction to removeAdSpacesViews on the
 * activity.
 */
final class AddAdSpaces14Runnable implements Runnable {
	private final MainActivity mainActivity;
	private final ConstraintLayout layout;

	AddAdSpaces14Runnable(MainActivity mainActivity, ConstraintLayout layout) {
		this.mainActivity = mainActivity;
		this.layout = layout;
	}

	@Override
	public void run() {
		mainActivity.removeAdSpacesViews(layout);
	}
}
