// Stand-in for the Millennial Media SDK's InlineAd (com.millennialmedia), which can't be had here:
// an inline ad placed in the container the app gives. There is no ad server here, so a request
// finds no ad: the container stays empty and the listener's onRequestFailed hears "no ad", on the
// main thread. Own code, written from the app's calls.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InlineAd {
	private final String placementId;
	private InlineListener listener;
	private int refreshInterval;

	private InlineAd(String placementId) {
		this.placementId = placementId;
	}

	public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
		return new InlineAd(placementId);
	}

	public void setListener(InlineListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void request(InlineAdMetadata metadata) {
		if (listener != null) {
			InlineErrorStatus status = new InlineErrorStatus(InlineErrorStatus.NO_AD, "no ad for " + placementId + ": no ad server here");
			new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFailed(this, status));
		}
	}

	public interface InlineListener {
		void onRequestSucceeded(InlineAd inlineAd);

		void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

		void onClicked(InlineAd inlineAd);

		void onResize(InlineAd inlineAd, int width, int height);

		void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

		void onExpanded(InlineAd inlineAd);

		void onCollapsed(InlineAd inlineAd);

		void onAdLeftApplication(InlineAd inlineAd);
	}

	public static class InlineErrorStatus {
		static final int NO_AD = 1;

		private final int errorCode;
		private final String description;

		InlineErrorStatus(int errorCode, String description) {
			this.errorCode = errorCode;
			this.description = description;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getDescription() {
			return description;
		}
	}

	public static class AdSize {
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

	public static class InlineAdMetadata {
		private AdSize adSize;

		public InlineAdMetadata setAdSize(AdSize adSize) {
			this.adSize = adSize;
			return this;
		}

		public AdSize getAdSize() {
			return adSize;
		}

		/** No keywords are ever set, so none are given. */
		public String getKeywords() {
			return null;
		}

		/** No orientations are ever set, so none are given. */
		public String getSupportedOrientations() {
			return null;
		}
	}
}
