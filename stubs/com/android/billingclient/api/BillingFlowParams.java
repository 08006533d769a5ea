// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api), which can't
// be had here: the product a purchase flow is for. Own code, written from the app's calls.
package com.android.billingclient.api;

public class BillingFlowParams {
	final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private SkuDetails skuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(skuDetails);
		}
	}
}
