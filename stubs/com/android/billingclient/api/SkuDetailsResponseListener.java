// Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api),
// which can't be had here: the answer of querySkuDetailsAsync. Own code, written from the app's calls.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
