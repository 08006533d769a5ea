/*
 * Builds Millennial Media banner and interstitial ads for an Activity, taking the site ID from the
 * AppConfig given to the constructor. getBanner returns a RelativeLayout at once, and the SDK
 * fills it when the request completes. If setup fails, the error is logged and the layout is still
 * returned empty. getInterstitial returns nothing: it loads an ad and shows it from the load
 * callback. The SDK is global state: getBanner initializes it and sets the app info only while it
 * reports itself uninitialized, whereas getInterstitial does both on every call.
 */
package de.valdezo.advertising;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.AdPlacement;

import inews.model.AppConfig;

public class MillennialMedia {

	/**
	 * When true, getBanner swaps both the placement ID and the site ID for fixed test strings.
	 * getInterstitial never reads this flag.
	 */
	boolean useTestID = false;

	private AppConfig config;

	public MillennialMedia(AppConfig config)
	{
		this.config = config;
	}

	/**
	 * The returned view is only a container. The ad appears in it later, asynchronously, and
	 * refreshInterval is handed to the SDK unchanged.
	 */
	public View getBanner(final Activity activity, String blockID, int refreshInterval)
	{

		if(useTestID) blockID = "YOUR_TEST_PLACEMENT_ID";

		RelativeLayout layout = new RelativeLayout(activity);

		// FrameLayout params make the container fill both dimensions of a FrameLayout parent.
		layout.setLayoutParams(
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		try {
			// After the first successful initialization this block is skipped, so the site ID set
			// then stays in force for later banners, even if config changes.
			if(!MMSDK.isInitialized()){
				MMSDK.initialize(activity.getApplication());
				Log.d("MillennialMedia", "getBanner() MMSDK config.mAdTechSiteID: " + config.mAdTechSiteID);
				AppInfo appInfo = new AppInfo();
				if(useTestID) {
					appInfo.setSiteId("YOUR_TEST_SITE_ID");
				} else {
					appInfo.setSiteId(config.mAdTechSiteID);
				}

				MMSDK.setAppInfo(appInfo);
			}

			// The SDK renders the ad inside layout, which is why the layout is created before the
			// request and returned afterwards.
			InlineAd inlineAd = InlineAd.createInstance(blockID, layout);

			// Of all these callbacks, only a request failure does anything, and it only logs the
			// SDK's error code and description.
			inlineAd.setListener(new InlineAd.InlineListener() {
				@Override
				public void onRequestSucceeded(InlineAd inlineAd) {
				}

				@Override
				public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
					Log.d("MillennialMedia", "MMSDK error: " + inlineErrorStatus.getErrorCode() + " # " + inlineErrorStatus.getDescription());
				}

				@Override
				public void onClicked(InlineAd inlineAd) {
				}

				@Override
				public void onResize(final InlineAd inlineAd, final int width, final int height) {

				}

				@Override
				public void onResized(final InlineAd inlineAd, final int width, final int height, final boolean toOriginalSize) {
				}

				@Override
				public void onExpanded(final InlineAd inlineAd) {
				}

				@Override
				public void onCollapsed(final InlineAd inlineAd) {
				}

				@Override
				public void onAdLeftApplication(InlineAd inlineAd) {
				}
			});

			inlineAd.setRefreshInterval(refreshInterval);

			// RequestMetadata for request ad render settings
			InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(new InlineAd.AdSize(320, 320));
			Log.d("MillennialMedia", "getBanner() MMSDK getAdSize: " + inlineAdMetadata.getAdSize() + " Keywords: " + inlineAdMetadata.getKeywords() + " getSupportedOrientations: " + inlineAdMetadata.getSupportedOrientations());
			// Request ad
			inlineAd.request(inlineAdMetadata);
		} catch (MMException e) {
			// An MMException from initialization, ad creation or the request lands here. The
			// caller still gets the layout, which then holds no ad.
			Log.d("MillennialMedia", "getBanner() MMSDK AD SDK not initialized Fehler: " + e.getMessage());
			e.printStackTrace();
		}

		return layout;
	}

	/**
	 * Loads an interstitial for blockID and shows it as soon as it loads, using activity both for
	 * loading and for display.
	 */
	public void getInterstitial(final Activity activity, String blockID)
	{
		try {
			// Unlike getBanner, this path applies no test-ID substitution and re-initializes and
			// resets the app info on every call.
			MMSDK.initialize(activity.getApplication());
			AppInfo appInfo = new AppInfo();
			appInfo.setSiteId(config.mAdTechSiteID);
			MMSDK.setAppInfo(appInfo);

			InterstitialAd interstitialAd = InterstitialAd.createInstance(blockID);
			interstitialAd.setListener(new InterstitialAd.InterstitialListener() {
				// The display runs inside the load callback, so the captured activity must still
				// be able to show the ad when loading finishes.
				@Override
				public void onLoaded(InterstitialAd interstitialAd) {
					// Show the ad as soon as it is loaded
					AdPlacement.DisplayOptions displayOptions = new AdPlacement.DisplayOptions()
							.setImmersive(false);
					// show throws a checked MMException, which cannot leave the callback, so it is
					// logged here instead.
					try {
						interstitialAd.show(activity, displayOptions);
						Log.d("MillennialMedia", "getInterstitial() MMSDK displayOptions: " + displayOptions);
					} catch (MMException e) {
						Log.d("MillennialMedia", "displayOptions: " + displayOptions + " Fehler: " + e.getMessage());
						e.printStackTrace();
					}
				}

				// A load failure is neither logged nor retried, so the caller never learns that no
				// interstitial appeared.
				@Override
				public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {

				}

				@Override
				public void onShown(InterstitialAd interstitialAd) {
				}

				@Override
				public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {

				}

				@Override
				public void onClosed(InterstitialAd interstitialAd) {
				}

				@Override
				public void onClicked(InterstitialAd interstitialAd) {
				}

				@Override
				public void onAdLeftApplication(InterstitialAd interstitialAd) {
				}

				@Override
				public void onExpired(InterstitialAd interstitialAd) {
				}
			});

			// RequestMetadata for request ad render settings
			InterstitialAd.InterstitialAdMetadata metadata = new InterstitialAd.InterstitialAdMetadata();
			// Request ad
			interstitialAd.load(activity, metadata);
		} catch (MMException e) {
			Log.d("MillennialMedia", "getInterstitial() Fehler: " + e.getMessage());
			e.printStackTrace();
		}

	}
}
