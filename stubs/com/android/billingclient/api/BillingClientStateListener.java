// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api),
// which can't be had here. Own code, written from the app's calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
