// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api),
// which can't be had here: the answer of consumeAsync. Own code, written from the app's calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
