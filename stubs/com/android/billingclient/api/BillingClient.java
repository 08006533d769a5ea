// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which can't be
// had here: a store on this machine. It connects, knows every SKU the app asks for (with no
// prices) and answers unpaid: it holds no purchases and a purchase flow ends without one
// (USER_CANCELED). Only test code may set paidForTests; then a purchase flow ends with the
// purchase, which the queries, consume and acknowledge calls see. Answers come on the main
// thread, as from the real library. Own code, written from the app's calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

	/** Only test code sets this: true makes a purchase flow end with the purchase made. */
	public static boolean paidForTests = false;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());
	private int connectionState = ConnectionState.DISCONNECTED;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		connectionState = ConnectionState.CONNECTED;
		mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void endConnection() {
		connectionState = ConnectionState.CLOSED;
	}

	public int getConnectionState() {
		return connectionState;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) {
			details.add(new SkuDetails(sku, params.type));
		}
		mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!paidForTests) {
			mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		} else {
			Purchase purchase = new Purchase(params.skuDetails.getSku(), params.skuDetails.type,
					UUID.randomUUID().toString(), System.currentTimeMillis());
			purchases.add(purchase);
			List<Purchase> updated = new ArrayList<>();
			updated.add(purchase);
			mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), updated));
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		List<Purchase> found = new ArrayList<>();
		synchronized (purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.type.equals(skuType)) {
					found.add(purchase);
				}
			}
		}
		mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		boolean owned = purchases.remove(findPurchase(params.purchaseToken));
		int code = owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		Purchase purchase = findPurchase(params.purchaseToken);
		if (purchase != null) {
			purchase.acknowledged = true;
		}
		int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
	}

	private Purchase findPurchase(String purchaseToken) {
		synchronized (purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseToken().equals(purchaseToken)) {
					return purchase;
				}
			}
		}
		return null;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class ConnectionState {
		public static final int DISCONNECTED = 0;
		public static final int CONNECTED = 2;
		public static final int CLOSED = 3;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}
}
