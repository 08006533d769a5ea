// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener
// (com.android.billingclient.api), which can't be had here: the answer of acknowledgePurchase.
// Own code, written from the app's calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
