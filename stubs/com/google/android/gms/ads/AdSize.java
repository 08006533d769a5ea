// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which can't be had here:
// the size asked of an ad view, in dp. Own code, written from the app's calls.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	/** Full width, height chosen by the ad: marked by the negative values. */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
