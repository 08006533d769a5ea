package cz.galrirex.inewshd;

import android.view.View;

/**
 * Each instance carries one string into the static openAdSpaceLink, along with the clicked
 * view.
 */
final class OpenAdSpaceLinkClickListener implements View.OnClickListener {
	private final String value;

	OpenAdSpaceLinkClickListener(String value) {
		this.value = value;
	}

	@Override
	public void onClick(View v) {
		MainActivity.openAdSpaceLink(value, v);
	}
}
