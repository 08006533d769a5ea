package cz.galrirex.inewshd;

import android.view.View;

/**
 * The result of the static createIPaperEditionLongPress decides whether the long click is
 * consumed.
 */
final class EditionsPageLongClickListener implements View.OnLongClickListener {
	EditionsPageLongClickListener() {
	}

	@Override
	public boolean onLongClick(View v) {
		return MainActivity.createIPaperEditionLongPress(v);
	}
}
