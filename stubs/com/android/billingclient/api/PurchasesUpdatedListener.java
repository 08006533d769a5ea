// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient.api),
// which can't be had here: told how a purchase flow ended. Own code, written from the app's calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
