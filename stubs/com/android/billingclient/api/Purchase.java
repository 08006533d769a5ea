// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api), which can't be had
// here: one bought product. The stand-in store makes purchases only when test code switched it to
// paid (BillingClient.paidForTests). Own code, written from the app's calls.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
	private final ArrayList<String> skus = new ArrayList<>();
	private final String purchaseToken;
	private final long purchaseTime;
	final String type;
	boolean acknowledged;

	Purchase(String sku, String type, String purchaseToken, long purchaseTime) {
		this.skus.add(sku);
		this.type = type;
		this.purchaseToken = purchaseToken;
		this.purchaseTime = purchaseTime;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public ArrayList<String> getSkus() {
		return skus;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	@Override
	public String toString() {
		return "Purchase{skus=" + skus + ", token=" + purchaseToken + ", time=" + purchaseTime + "}";
	}

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}
}
