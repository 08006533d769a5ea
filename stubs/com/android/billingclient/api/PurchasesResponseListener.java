// Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient.api),
// which can't be had here: the answer of queryPurchasesAsync. Own code, written from the app's calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
