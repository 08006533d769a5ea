// Stand-in for Google Play Billing's AcknowledgePurchaseParams (com.android.billingclient.api),
// which can't be had here: names the purchase to acknowledge. Own code, written from the app's calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	final String purchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken) {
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

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(purchaseToken);
		}
	}
}
