// Stand-in for Google Mobile Ads' AdManagerAdRequest (com.google.android.gms.ads.admanager), which
// can't be had here: an ad request with no options. Own code, written from the app's calls.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {

	private AdManagerAdRequest() {
	}

	public static class Builder {
		public AdManagerAdRequest build() {
			return new AdManagerAdRequest();
		}
	}
}
