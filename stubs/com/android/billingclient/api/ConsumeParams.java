// Stand-in for Google Play Billing's ConsumeParams (com.android.billingclient.api), which can't be
// had here: names the purchase to consume. Own code, written from the app's calls.
package com.android.billingclient.api;

public class ConsumeParams {
	final String purchaseToken;

	private ConsumeParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private String purchaseToken;

		public Builder setPurchaseToken(String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return new ConsumeParams(purchaseToken);
		}
	}
}
