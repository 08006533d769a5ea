// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api), which can't be had
// here: a product the store knows. The stand-in store has no price list, so price, currency and
// description are empty; only the SKU and its type are known. Own code, written from the app's calls.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	final String type;

	SkuDetails(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return "";
	}

	public String getPriceCurrencyCode() {
		return "";
	}

	public String getDescription() {
		return "";
	}

	@Override
	public String toString() {
		return "SkuDetails{sku=" + sku + ", type=" + type + "}";
	}
}
