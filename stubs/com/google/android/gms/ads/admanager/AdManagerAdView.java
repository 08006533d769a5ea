// Stand-in for Google Mobile Ads' AdManagerAdView (com.google.android.gms.ads.admanager), which
// can't be had here: a plain empty view that takes the ad's place in the layout. There is no ad
// network here, so loadAd finds no ad and only logs that. Own code, written from the app's calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class AdManagerAdView extends FrameLayout {
	private AdSize[] adSizes;
	private String adUnitId;

	public AdManagerAdView(Context context) {
		super(context);
	}

	public AdManagerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdManagerAdRequest request) {
		Log.i("AdManagerAdView", "no ad for " + adUnitId + " " + Arrays.toString(adSizes) + ": no ad network here");
	}
}
