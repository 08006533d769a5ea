// Stand-in for the Millennial Media SDK's InterstitialAd (com.millennialmedia), which can't be had
// here. There is no ad server here, so loading finds no ad (the listener's onLoadFailed, on the
// main thread) and show, with nothing loaded, throws MMException. Own code, written from the
// app's calls.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.millennialmedia.internal.AdPlacement;

public class InterstitialAd {
	private final String placementId;
	private InterstitialListener listener;

	private InterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	public static InterstitialAd createInstance(String placementId) throws MMException {
		return new InterstitialAd(placementId);
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public void load(Context context, InterstitialAdMetadata metadata) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onLoadFailed(this, new InterstitialErrorStatus()));
		}
	}

	public void show(Context context, AdPlacement.DisplayOptions displayOptions) throws MMException {
		throw new MMException("no ad loaded for " + placementId);
	}

	public interface InterstitialListener {
		void onLoaded(InterstitialAd interstitialAd);

		void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

		void onShown(InterstitialAd interstitialAd);

		void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

		void onClosed(InterstitialAd interstitialAd);

		void onClicked(InterstitialAd interstitialAd);

		void onAdLeftApplication(InterstitialAd interstitialAd);

		void onExpired(InterstitialAd interstitialAd);
	}

	/** "No ad": the only way a load ends here. */
	public static class InterstitialErrorStatus {
		InterstitialErrorStatus() {
		}
	}

	public static class InterstitialAdMetadata {
	}
}
