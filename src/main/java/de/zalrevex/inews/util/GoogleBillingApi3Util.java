/*
 * Wraps the Play Billing client. It connects when constructed, starts store purchases,
 * acknowledges or consumes purchases as they arrive, and records the bought editions in the app's
 * DataSource. A purchase starts in purchaseStoreItem, which stores an OrderedPurchase record and
 * opens the billing flow. The result comes back through purchasesUpdatedListener to
 * handlePurchase, which acknowledges or consumes the purchase and then passes each SKU to
 * launchPurchaseFlow to mark editions and register global purchases. Every entry point first
 * checks isConnected and the client state; if either says disconnected, a matching
 * reconnectServiceTo* method reconnects and runs that entry point again. restoreAllPurchases and
 * consumeAllPurchases replay owned purchases through the same launchPurchaseFlow path.
 */
package de.zalrevex.inews.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;
import cz.galrirex.inewshd.Tools;

import inews.model.AppConfig;
import inews.model.PDFTitle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wrapper for Google Billing API
 */
public class GoogleBillingApi3Util {
	
	/**
	 * Built once in the constructor with purchasesUpdatedListener attached, and shared by every
	 * query, consume, acknowledge and launch call in this class.
	 */
	public final BillingClient mBillingClient;
	/**
	 * Set true only when a setup callback reports OK, and false in the disconnect callbacks. Entry
	 * points test it together with getConnectionState, so both must agree before any query is
	 * issued.
	 */
	public boolean isConnected = false;
	/**
	 * Day-resolution format in the default locale. launchPurchaseFlow formats purchase times with
	 * it and parses them back, so two purchase times on the same local day give the same stored
	 * date string.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Raw response codes that responseCodeToString compares alongside the library's named
     * constants to produce readable labels.
     */
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	
	
    /**
     * Receives the outcome of each flow opened by launchBillingFlow. With OK and a non-null list,
     * each purchase goes to handlePurchase. A cancelled flow and any other code both drop the
     * ordered-edition entry and show an error message.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
    	if ((billingResult.getResponseCode() == BillingResponseCode.OK) && (purchases != null)) {
    		for (Purchase purchase : purchases) {
                LogUtils.i("GoogleBillingApi3Util mGoogleBillingServiceConnection purchasesUpdatedListener purchase: " + purchase);
                handlePurchase(purchase);
    		}
    	}
    	else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
    		// Handle an error caused by a user canceling the purchase flow.
            LogUtils.i("GoogleBillingApi3Util mGoogleBillingServiceConnection purchasesUpdatedListener USER_CANCELED responseCode: " + billingResult.getResponseCode());
            // A cancelled flow yields no Purchase, so handlePurchase never runs for it; the
            // ordered-edition entry is dropped here instead.
            MainActivity.dataSource.deleteLastOrderedEdition();
            Tools.setInfoMessageWithCloseButton(MainActivity.instance.getResources().getString(R.string.error_in_purchase, "" + responseCodeToString(billingResult.getResponseCode())), MainActivity.instance, 3);
        	
    	} else {
    		// Handle any other error codes.
            LogUtils.i("GoogleBillingApi3Util mGoogleBillingServiceConnection purchasesUpdatedListener responseCode: " + billingResult.getResponseCode());
            MainActivity.dataSource.deleteLastOrderedEdition();
            // Unlike the cancel branch, this message shows the raw integer code rather than the
            // label from responseCodeToString.
            Tools.setInfoMessageWithCloseButton(MainActivity.instance.getResources().getString(R.string.error_in_purchase, "" + billingResult.getResponseCode()), MainActivity.instance, 3);
    	}
    };
    

	/**
	 * Connecting is asynchronous, so isConnected is still false when the constructor returns; any
	 * entry point called before setup finishes goes down its reconnect path.
	 */
	public GoogleBillingApi3Util(Activity activity) {

		mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

		// Started after the client is built, because startConnection needs mBillingClient
		// assigned.
		connectService();
	}
	
	/**
	 * Only updates isConnected. Nothing here retries after a disconnect; entry points reconnect on
	 * demand through the reconnectServiceTo* methods.
	 */
	public void connectService() {
        mBillingClient.startConnection(new BillingClientStateListener() {
        	@Override
        	public void onBillingServiceDisconnected() {
		        Log.d("GoogleBillingApi3Util", "onBillingServiceDisconnected()");
		        // Cleared so the next entry point call takes its reconnect branch instead of
		        // querying.
		        isConnected = false;
        	}
        	
        	@Override
        	public void onBillingSetupFinished(BillingResult billingResult) {
        		Log.d("GoogleBillingApi3Util", "connectService() onBillingSetupFinished ResponseCode: " + billingResult.getResponseCode());
        		
        		// Any non-OK setup result leaves isConnected false.
        		if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
        			// The billing client is ready. You can query purchases here.
        			isConnected = true;
        		}        		
        	}
        });
	}
		
	/**
	 * Queries owned in-app purchases and consumes each completed one. After each consume callback,
	 * it passes every SKU of that purchase to launchPurchaseFlow with the original purchase time.
	 * The SKUs are registered whatever result the consume callback reports.
	 */
	public void consumeAllPurchases() {
        // Both the flag and the client's own state must show a connection before querying.
        if (isConnected && mBillingClient.getConnectionState() != BillingClient.ConnectionState.DISCONNECTED) {
            mBillingClient.queryPurchasesAsync("inapp", (billingResult, purchasesList) -> {
            	for (Purchase purchase: purchasesList) {
            		// Pending or other non-PURCHASED states are skipped, so they are neither
            		// consumed nor registered.
            		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            			continue;
            		}

			        ConsumeParams consumeParams =
			                ConsumeParams.newBuilder()
			                    .setPurchaseToken(purchase.getPurchaseToken())
			                    .build();
			
			        mBillingClient.consumeAsync(consumeParams, (billingResult1, outToken) -> {
						for (String sku : purchase.getSkus()) {
	                        LogUtils.i("GoogleBillingApi3Util consumeAllPurchases() sku: " + sku + " getPurchaseTime: " + purchase.getPurchaseTime());
	
	                        launchPurchaseFlow(sku, purchase.getPurchaseTime());
						}
	                });
			    }
            });
        }
        else {
            // reconnectServiceToConsume calls this method again once setup returns OK.
            reconnectServiceToConsume();
        }    
	}
	


	/**
	 * Counts store items whose id matches case-insensitively. For example, with items of ids "A",
	 * "a" and "B", input "A" gives 2. launchPurchaseFlow uses a count above 1 to expand one id
	 * into several editions.
	 */
	public int countEditionID(String editionId) {
		int count = 0;

		for (AppConfig.StoreItem item : MainActivity.dataSource.getConfig().storeItems) {
			if (item.id.equalsIgnoreCase(editionId)) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the editionName of every store item whose id matches case-insensitively, in config
	 * order with duplicates kept. It returns an empty list when nothing matches.
	 */
	public List<String> getEdtionListWihID(String editionID) {
		List<String> editionList = new ArrayList<String>();

		for (AppConfig.StoreItem item : MainActivity.dataSource.getConfig().storeItems) {
			if (item.id.equalsIgnoreCase(editionID)) {
				editionList.add(item.editionName);
			}
		}
		
		return editionList;
	}

	/**
	 * Maps an edition name back to the id of the first store item with that name, ignoring case.
	 * It returns "" when nothing matches, which callers detect with length() > 0.
	 */
	public String getIssues(String edition) {
		for (AppConfig.StoreItem item : MainActivity.dataSource.getConfig().storeItems) {
			if (item.editionName.equalsIgnoreCase(edition)) {
				// store item found
				Log.d("GoogleBillingApi3Util", "getIssues(" + edition + ") id: " + item.id + " issue: " + item.editionName);
				return item.id;
			}
		}
		
		return "";
	}
	
	/**
	 * Acts only on completed purchases. The purchase is looked up among the owned subscriptions: a
	 * subscription is acknowledged, anything else is consumed. Its SKUs go to launchPurchaseFlow
	 * only after the acknowledge or consume call returns OK.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			LogUtils.i("GoogleBillingApi3Util handlePurchase() purchase not completed, state: " + purchase.getPurchaseState());
			return;
		}

        if (isConnected && mBillingClient.getConnectionState() != BillingClient.ConnectionState.DISCONNECTED) {
	        mBillingClient.queryPurchasesAsync("subs", (billingResult, purchasesList) -> {
				// First check the subscriptions and subscription types...
				if (purchasesList.contains(purchase)) {
					// A subscription that is already acknowledged passes through here without
					// registering any SKUs.
					if (!purchase.isAcknowledged()) {
					    AcknowledgePurchaseParams acknowledgePurchaseParams =
					        AcknowledgePurchaseParams.newBuilder()
					            .setPurchaseToken(purchase.getPurchaseToken())
					            .build();					            
					            
					    // SKUs are registered only after the acknowledgement succeeds; a failed
					    // acknowledgement records nothing.
					    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
					    	if (billingResult1.getResponseCode() == BillingResponseCode.OK) {	  
					    		for (String sku : purchase.getSkus()) {
		                            launchPurchaseFlow(sku, purchase.getPurchaseTime());
					    		}				    		
		                    }					    	
					    });					            
					}
				}
				else {
					// else it's an Consumables...
			        mBillingClient.queryPurchasesAsync("inapp", (billingResult1, purchasesList1) -> {
			        	// Consume this purchase, then register its SKUs
				        ConsumeParams consumeParams =
				                ConsumeParams.newBuilder()
				                    .setPurchaseToken(purchase.getPurchaseToken())
				                    .build();
				        
				        // The consume call runs inside the in-app query callback, and SKUs are
				        // registered only when consuming returns OK.
				        mBillingClient.consumeAsync(consumeParams, (billingResult2, outToken) -> {
				        	if (billingResult2.getResponseCode() == BillingResponseCode.OK) {	  
				        		for (String sku : purchase.getSkus()) {
	                                launchPurchaseFlow(sku, purchase.getPurchaseTime());
				        		}
                            }
				        });
				    });
				}
            });
        }
        else {
            // Passes the same Purchase along so handlePurchase runs again for it once setup
            // returns OK.
            reconnectServiceToHandlePurchase(purchase);
        }    
	}
	
	
	/**
	 * @param purchaseTime in Milliseconds since 01.01.1970
	 */
	public void launchPurchaseFlow(String sku, long purchaseTime) {
		// Despite its name, this method does local bookkeeping and opens no billing UI. First it
		// looks up the ordered record for the SKU. If the record is missing or incomplete, it
		// rebuilds one record per edition that shares the store item's id, dated from
		// purchaseTime. Then, using a complete record, it marks short items as purchased,
		// registers global purchases when enabled, notifies MainActivity and deletes the ordered
		// record.
		DataSource dataSource = MainActivity.instance.getDataSource();
		
		LogUtils.i("launchPurchaseFlow() Launch Purchase Flow " + sku + " and " + purchaseTime);
		
		// Normally this is the record written by purchaseStoreItem before the flow opened.
		// Restores and replays may find none.
		OrderedPurchase boughtProduct = dataSource.getOrderedEditions(sku);
		
		// A record lacking a name or date is treated like a missing one and rebuilt from the store
		// config.
		if (boughtProduct == null || boughtProduct.name == null || boughtProduct.date == null) {
			// Check if right edition was returned and cache the right values for name and date...			
			AppConfig.StoreItem storeItem = GlobalPurchaseUtil.getStoreItemForId(sku);
			
			if (storeItem != null) {
				List<String> editionListWithSameID = new ArrayList<String>();
				
				// This id comes from the edition name and can differ in case from storeItem.id;
				// countEditionID and getEdtionListWihID compare ignoring case.
				String editionID = getIssues(storeItem.editionName);
				 
				// Example: items {id "X", edition "Daily"} and {id "X", edition "Weekend"} make
				// SKU "X" produce records for both editions; a unique id produces one record.
				if (editionID.length() > 0 ) {
					// Found.
					if (countEditionID(editionID) > 1) {
						// More than 1 item
						editionListWithSameID = getEdtionListWihID(editionID);
					}
					else {
						editionListWithSameID.add(storeItem.editionName);
					}
				}
				else {
					editionListWithSameID.add(storeItem.editionName);
				}							

                // After this loop, boughtProduct refers to the last record created, and that
                // record drives the second stage below.
                for (String edition : editionListWithSameID) {
                    boughtProduct = new OrderedPurchase();

                    boughtProduct.name = edition;
                    // purchaseTime is in epoch milliseconds, so only the local calendar day
                    // survives in the stored date string.
                    boughtProduct.date = mDateFormat.format(new Date(purchaseTime));
                    boughtProduct.itemID = storeItem.id;
                    boughtProduct.sku = sku;
                    boughtProduct.duration = storeItem.getDurationInDays();
                    // A duration over one day gives type 1, otherwise 0, matching the 1 and 0 that
                    // purchaseStoreItem sets for subscriptions and consumables.
                    boughtProduct.type = (boughtProduct.duration > 1 ? 1 : 0);

                    // Store the value in DB...
                    dataSource.markOrderedEdition(boughtProduct);
                }
			}						
		}
		
		// Reached with null when the SKU has no store item and no ordered record; the stages below
		// are then skipped.
		if (boughtProduct != null) {
			LogUtils.i("launchPurchaseFlow() Launch Purchase Flow " + sku + " purchaseTime: " + purchaseTime + " boughtProduct.name: "+ boughtProduct.name + " boughtProduct: " + boughtProduct.itemID + " duration: " + boughtProduct.duration + " boughtProduct.date: " + boughtProduct.date);
		}

		// The second stage needs a complete record, either found or just rebuilt above.
		if (boughtProduct != null && boughtProduct.name != null && boughtProduct.date != null) {
			Date startDate = null;
			
			List<String> editionListWithSameID = new ArrayList<String>();
			
			// The edition list is recomputed from the record's name, so a found record also
			// expands to all editions that share its id.
			String editionID = getIssues(boughtProduct.name);
			 
			if (editionID.length() > 0 ) {
				// Found.
				if (countEditionID(editionID) > 1) {
					// More than 1 item
					editionListWithSameID = getEdtionListWihID(editionID);
				}
				else {
					editionListWithSameID.add(boughtProduct.name);
				}
			}
			else {
				editionListWithSameID.add(boughtProduct.name);
			}
						
			Log.d("GoogleBillingApi3Util", "launchPurchaseFlow() Launch Purchase Flow editionListWithSameID len: " + editionListWithSameID.size() + " editionListWithSameID: " + editionListWithSameID.toString());
			
			// Only items lasting at most one day, including consumables with duration 0, are
			// marked per edition here; longer ones are not marked in this method.
			if (boughtProduct.duration <= 1) {				
				Log.d("GoogleBillingApi3Util", "launchPurchaseFlow() Launch Purchase Flow boughtProduct.name " + boughtProduct.name + " boughtProduct.date: " + boughtProduct.date + " boughtProduct.id: "+ boughtProduct.itemID);

				for (String edition : editionListWithSameID) {
					// Each edition is marked with the record's day string, not with the raw
					// purchase time.
					dataSource.markEditionAsPurchased(edition, boughtProduct.date);
					Log.d("GoogleBillingApi3Util", "launchPurchaseFlow() Launch Purchase Flow adding edition boughtProduct.name: " + edition + " boughtProduct.date: " + boughtProduct.date + " boughtProduct.id: "+ boughtProduct.itemID);
				}
				
				// Reset the lastPurchaseTime
				dataSource.markLastPurchaseTime(0.0F);				
			}
			
			// Start is the stored day parsed at midnight, and end is start plus duration days. For
			// example, duration 30 ends 30 days later, and duration 0 gives toDay equal to
			// fromDay.
			if (dataSource.getConfig().globalPurchase_enabled) {
				try {
					// Throws ParseException if the stored date is not in yyyy-MM-dd form. No
					// global purchase is then registered, but the message and deletion below still
					// run.
					startDate = mDateFormat.parse(boughtProduct.date);
					Date endDate = CommonUtils.addDays(startDate, boughtProduct.duration);
					LogUtils.i("launchPurchaseFlow() Register Purchase Flow " + startDate + " and " + purchaseTime);
					
					for (String edition : editionListWithSameID) {
						GlobalPurchaseUtil.GlobalPurchase purchase = new GlobalPurchaseUtil.GlobalPurchase();
						
						purchase.edition = edition;
						purchase.storeItemId = boughtProduct.itemID;
						purchase.fromDay = startDate.getTime();
						purchase.toDay = endDate.getTime();
						purchase.obj = dataSource.getConfig().globalPurchase_object;
						purchase.type = "Product";
	
						GlobalPurchaseUtil.registerGlobalPurchase(purchase);
	
						LogUtils.i("GoogleBillingApi3Util launchPurchaseFlow() Launch Purchase Flow adding boughtProduct.name: " + edition + " boughtProduct.date: " + boughtProduct.date + " boughtProduct.id: "+ boughtProduct.itemID);

						// Runs once per edition inside the loop, after each registration.
						GlobalPurchaseUtil.reloadSubscriptions();
					}
				} catch (ParseException e) {
					LogUtils.e("launchPurchaseFlow() Could not parse date : " + purchaseTime, e);
					e.printStackTrace();
				}				
			}
			else {
				// With global purchases disabled, this message is sent here and again just below.
				MainActivity.sendMsg(1);
			}
			
			MainActivity.sendMsg(1);

			// The ordered record is removed only after every edition has been marked or
			// registered.
			dataSource.deleteOrderedEdition(boughtProduct);
		}
	}
	
	/**
	 * storeItem is dereferenced by the past-date check and the SKU name regardless of its null
	 * check, so callers must pass one. With a null edition, only the past-date check runs and no
	 * flow is opened, because the SKU query sits inside the edition branch.
	 */
	public void purchaseStoreItem(final PDFTitle.PublicationDate.PDFEdition edition, final AppConfig.StoreItem storeItem, final boolean isSubscription) {
		Log.d("GoogleBillingApi3Util", "purchaseStoreItem()");
		
		if (isConnected && mBillingClient.getConnectionState() != BillingClient.ConnectionState.DISCONNECTED) {
			final MainActivity instance = MainActivity.instance;
			
			if (edition != null) {
				LogUtils.i("Requesting purchase " + storeItem.id.toLowerCase() + " for " + edition.getOwner().name);
			}
			
			if (storeItem != null) {
				LogUtils.i("purchaseStoreItem() storeItem: " + storeItem.title);
			}
	
			// Without an edition, today is used, so the past-date check cannot reject the item.
			Date tmpDate = edition != null ? edition.getOwner().date : new Date();
	
			tmpDate = CommonUtils.getDateForMidnight(tmpDate);
	
			// Both dates are cut to midnight so that an edition dated today is not "before" today.
			// For example, an edition dated yesterday is refused for a 30-day item but allowed for
			// a 1-day item.
			Date currentDate = CommonUtils.getDateForMidnight(null);
			
			// Check if it's a subscription and we should buy an item from the past.
			if (tmpDate.before(currentDate) && storeItem.getDurationInDays() > 1) {
				if (edition != null) {
					LogUtils.w("no subscription in past:" + edition.name + "." + edition.getOwner().name);
				}
				
				Tools.setInfoMessageWithCloseButton(instance.getResources().getString(R.string.no_subscription_in_past), instance);
				return;
			}
	
			// The lowercased store id must equal the Play SKU exactly, because the match below
			// uses case-sensitive equals.
			final String skuName = storeItem.id.toLowerCase();		
					
			// Declared final so the asynchronous callbacks can fill in type and duration before
			// storing it.
			final OrderedPurchase boughtProduct = new OrderedPurchase();
					
			if (edition != null) {
				LogUtils.i("purchaseStoreItem() isSubscription: " + isSubscription + " edition: " + edition.name);

				boughtProduct.name = edition.name;
				boughtProduct.date = CommonUtils.getDateAsString(edition.getOwner().date, mDateFormat);
				boughtProduct.itemID = storeItem.id;
				boughtProduct.sku = skuName;				

				if (isSubscription) {
					LogUtils.i("purchaseStoreItem() isSubscription: " + isSubscription);					

					// Details are requested for every configured subscription id, and the loop
					// then picks out the one that matches skuName.
					List<String> consumableSkusLen = MainActivity.getStoreSubscriptionsIds();
					
			        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

			        params.setSkusList(consumableSkusLen).setType(BillingClient.SkuType.SUBS);
			        mBillingClient.querySkuDetailsAsync(params.build(),		        		
			            (billingResult2, skuDetailsList) -> {
			        		// Process the result.
			        		if (skuDetailsList != null) {				
		            			for (SkuDetails skuDetails : skuDetailsList) {
		            				String sku = skuDetails.getSku();

		            				if (sku.equals(skuName)) {				            					
		            					LogUtils.i("GoogleBillingApi3Util purchaseStoreItem() isSubscription: " + isSubscription + " skuName: " + skuName);																		
		            					
		            					// The record is stored before the flow opens, so it exists
		            					// when the result reaches launchPurchaseFlow, and the
		            					// cancel path can remove it.
		            					boughtProduct.type = 1;
		            					boughtProduct.duration = storeItem.getDurationInDays();
	
		            					// Store the value in DB...
		        	        			MainActivity.dataSource.markOrderedEdition(boughtProduct);
		            					
		            					BillingFlowParams flowParams = BillingFlowParams.newBuilder()
		            			        		.setSkuDetails(skuDetails)
		            			        		.build();                       		
		            					
		            			        // Returns as soon as the flow is shown; the purchase
		            			        // outcome arrives later in purchasesUpdatedListener.
		            			        int responseCode = mBillingClient.launchBillingFlow(instance, flowParams).getResponseCode();
		            			        LogUtils.i("GoogleBillingApi3Util purchaseStoreItem() mBillingClient.launchBillingFlow() responseCode: " + responseCode + " isSubscription: " + isSubscription + " skuName: " + skuName);
		            			        
		            			        // Check for error...	            			        
		            			        if (responseCode != BillingResponseCode.OK) {
		            			        	Toast.makeText(instance, instance.getString(R.string.error_in_purchase, responseCodeToString(responseCode)), Toast.LENGTH_LONG).show();
		            			        }
		            			        
		            			        // Stops after the first matching SKU, so at most one flow
		            			        // opens per call.
		            			        break;
		            				}
		            			}			        		
			        		}
			        	}	            
			        );	            		 					 	

	        	}						 						 	 
				else {
					// Consumables follow the same steps, with their own id list and the INAPP
					// type.
					List<String> consumableSkusLen = MainActivity.getStoreConsumablesIds();
				
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

			        params.setSkusList(consumableSkusLen).setType(BillingClient.SkuType.INAPP);
			        mBillingClient.querySkuDetailsAsync(params.build(),		        		
			            (billingResult2, skuDetailsList) -> {
			        		// Process the result.
			        		if (skuDetailsList != null) {				
		            			for (SkuDetails skuDetails : skuDetailsList) {
		            				String sku = skuDetails.getSku();

		            				if (sku.equals(skuName)) {
		            					// Duration 0 sends the record through launchPurchaseFlow's
		            					// per-edition marking branch, which handles durations of
		            					// at most one day.
		            					boughtProduct.type = 0;
		            					boughtProduct.duration = 0;
		            					
		            					// Store the value in DB...
		        	        			MainActivity.dataSource.markOrderedEdition(boughtProduct);

		            					BillingFlowParams flowParams = BillingFlowParams.newBuilder()
		            			        		.setSkuDetails(skuDetails)
		            			        		.build();                       		
		            					
							            int responseCode = mBillingClient.launchBillingFlow(instance, flowParams).getResponseCode();	
		            			        // The rCodeStr logged here labels the details query
		            			        // result, not the launch result.
		            			        LogUtils.i("GoogleBillingApi3Util purchaseStoreItem() responseCode: " + responseCode + " rCodeStr: " + responseCodeToString(billingResult2.getResponseCode()));

		            			        // Check for error...	            			        
		            			        if (responseCode != BillingResponseCode.OK) {
		            			        	Toast.makeText(instance, instance.getString(R.string.error_in_purchase, responseCodeToString(responseCode)), Toast.LENGTH_LONG).show();
		            			        }			            						            			        
		            			        
		            			        break;
		            				}
		            			}		        		
			        		}
			        	}	            
			        );	            		 					 	
	        	}
			}
		}
        else {
            // Keeps the three arguments so reconnectServiceToPurchaseItem can call this method
            // again once setup returns OK.
            reconnectServiceToPurchaseItem(edition, storeItem, isSubscription);
        }
		
	}		
	
	/**
	 * Reconnects and reruns consumeAllPurchases only on an OK setup; any other result ends the
	 * attempt silently.
	 */
	public void reconnectServiceToConsume() {  
        mBillingClient.startConnection(new BillingClientStateListener() {
        	@Override
        	public void onBillingServiceDisconnected() {
		        isConnected = false;
        	}
        	
        	@Override
        	public void onBillingSetupFinished(BillingResult billingResult) {	        	         	        		
        		if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
        			// The billing client is ready. You can query purchases here.
        			isConnected = true;

        	        consumeAllPurchases();
        		}        		
        	}
        });	    	
	}
	
  	
	/**
	 * Same reconnect pattern as the other reconnectServiceTo* methods, resuming handlePurchase for
	 * the purchase it was given.
	 */
	public void reconnectServiceToHandlePurchase(final Purchase purchase) {  
        mBillingClient.startConnection(new BillingClientStateListener() {
        	@Override
        	public void onBillingServiceDisconnected() {
		        isConnected = false;
        	}
        	
        	@Override
        	public void onBillingSetupFinished(BillingResult billingResult) {	        	         	        		
        		Log.d("GoogleBillingApi3Util", "onBillingSetupFinished() getResponseCode: " + billingResult.getResponseCode());
        		
        		if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
        			// The billing client is ready. You can query purchases here.
        			isConnected = true;

        	        handlePurchase(purchase);
        		}        		
        	}
        });	    	
	}
	
	/**
	 * Same reconnect pattern, resuming purchaseStoreItem with the original edition, store item and
	 * subscription flag.
	 */
	public void reconnectServiceToPurchaseItem(final PDFTitle.PublicationDate.PDFEdition edition, final AppConfig.StoreItem storeItem, final boolean isSubscription) {  
        mBillingClient.startConnection(new BillingClientStateListener() {
        	@Override
        	public void onBillingServiceDisconnected() {
		        isConnected = false;
        	}
        	
        	@Override
        	public void onBillingSetupFinished(BillingResult billingResult) {	        	         	        		
        		Log.d("GoogleBillingApi3Util", "onBillingSetupFinished() reconnectServiceToPurchaseItem() getResponseCode: " + billingResult.getResponseCode());
        		
        		if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
        			// The billing client is ready. You can query purchases here.
        			isConnected = true;

        	        purchaseStoreItem(edition, storeItem, isSubscription);
        		}        		
        	}
        });	    	
	}

	/**
	 * Same reconnect pattern, resuming restoreAllPurchases after an OK setup.
	 */
	public void reconnectServiceToRestore() {  
        mBillingClient.startConnection(new BillingClientStateListener() {
        	@Override
        	public void onBillingServiceDisconnected() {
		        isConnected = false;
        	}
        	
        	@Override
        	public void onBillingSetupFinished(BillingResult billingResult) {	        	         	        		
        		Log.d("GoogleBillingApi3Util", "reconnectServiceToRestore() onBillingSetupFinished() getResponseCode: " + billingResult.getResponseCode() + " rCodeStr: " + responseCodeToString(billingResult.getResponseCode()));        		
        		
        		if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
        			// The billing client is ready. You can query purchases here.
        			isConnected = true;

        	        restoreAllPurchases();
        		}
        	}
        });	    
	}

		
	/**
	 * Turns a billing response code into a label for messages and logs. Code 12 is labelled
	 * NETWORK_ERROR by number. Any unlisted code falls through; for example, 42 yields "Code not
	 * found: 42".
	 */
	public String responseCodeToString(int responseCode) {
		String rCodeStr;
		if (responseCode == BillingResponseCode.SERVICE_TIMEOUT) {
			rCodeStr = "SERVICE_TIMEOUT";
		}
		else if (responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
			rCodeStr = "FEATURE_NOT_SUPPORTED";
		}
		else if (responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
			rCodeStr = "SERVICE_DISCONNECTED";
		}
		else if (responseCode == BillingResponseCode.OK) {
			rCodeStr = "OK";
		}
		else if (responseCode == BillingResponseCode.USER_CANCELED) {
			rCodeStr = "USER_CANCELED";
		}
		else if (responseCode == BillingResponseCode.SERVICE_UNAVAILABLE) {
			rCodeStr = "SERVICE_UNAVAILABLE";
		}
		else if (responseCode == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
			rCodeStr = "BILLING_UNAVAILABLE";
		}
		else if (responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
			rCodeStr = "ITEM_UNAVAILABLE";
		}
		else if (responseCode == BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
			rCodeStr = "DEVELOPER_ERROR";
		}	
		else if (responseCode == BillingResponseCode.ERROR) {
			rCodeStr = "ERROR";
		}
		else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
			rCodeStr = "ITEM_ALREADY_OWNED";
		}
		else if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
			rCodeStr = "ITEM_NOT_OWNED";
		}
		else if (responseCode == 12) {
			rCodeStr = "NETWORK_ERROR";
		}											
		else {
			rCodeStr = "Code not found: " + responseCode;
		}
		
		return rCodeStr;
	}
	
	/**
	 * Queries all in-app and subscription purchases and calls launchPurchaseFlow for each SKU
	 * to re-add the editions to the local DB.
	 */
	public void restoreAllPurchases() {
        // The in-app and subscription queries run independently, so their callbacks can arrive in
        // either order. In-app purchases are consumed before their SKUs are registered, while
        // subscriptions are registered without acknowledging them.
        LogUtils.i("GoogleBilling restoreAllPurchases()");

        if (isConnected && mBillingClient.getConnectionState() != BillingClient.ConnectionState.DISCONNECTED) {
            mBillingClient.queryPurchasesAsync("inapp", (billingResult, purchasesList) -> {
            	LogUtils.i("GoogleBilling mGoogleBillingServiceConnection isConnected: " + isConnected + " INAPP queryPurchasesAsync: " + purchasesList + " billingResult: " + billingResult);
            	
            	for (Purchase purchase : purchasesList) {
            		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            			continue;
            		}

			        ConsumeParams consumeParams =
			                ConsumeParams.newBuilder()
			                    .setPurchaseToken(purchase.getPurchaseToken())
			                    .build();
			
			        mBillingClient.consumeAsync(consumeParams, (billingResult1, purchaseToken) -> {
	            		for (String sku : purchase.getSkus()) {
                            launchPurchaseFlow(sku, purchase.getPurchaseTime());
	            		}
	                });
			    }
            });
            
            mBillingClient.queryPurchasesAsync("subs", (billingResult, purchasesList) -> {
            	// With no subscriptions, no launchPurchaseFlow call will send this message, so it
            	// is sent here directly.
            	if (purchasesList.size() == 0) {
            		MainActivity.sendMsg(1);
            	}
            	
            	LogUtils.i("GoogleBilling mGoogleBillingServiceConnection isConnected: " + isConnected + " SUBS queryPurchasesAsync: " + purchasesList + " billingResult: " + billingResult);
            	
            	for (Purchase purchase : purchasesList) {
            		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            			continue;
            		}

            		for (String sku : purchase.getSkus()) {
                        launchPurchaseFlow(sku, purchase.getPurchaseTime());
	            	}
				}
	        });
        }
        else {
            reconnectServiceToRestore();
        }
	}

	/**
	 * The lock covers only building and issuing the query; the listener is called later from the
	 * callback. The listener gets "" when no SKU matches and is not called at all when the details
	 * list is null. For non-EUR prices, skuNoEuro is appended directly after the price with no
	 * separator.
	 */
	public void updateSubscriptionLists(final skuListener listener, final String skuName, final String skuNoEuro) {
		synchronized (this) {
			try {
				List<String> skuList = MainActivity.getStoreSubscriptionsIds();

				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

		        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		        mBillingClient.querySkuDetailsAsync(params.build(),

		            (billingResult, skuDetailsList) -> {
		        		String ownerString = "";

		        		// Process the result.
		        		if (skuDetailsList != null) {
		        			Log.d("GoogleBillingApi3Util", "updateSubscriptionLists() google sku " + skuName + " consumableSkusLen: " + skuList.size() + " skuDetailsList: " + skuDetailsList);

		        			for (SkuDetails skuDetails : skuDetailsList) {
		            			Log.d("GoogleBillingApi3Util", "updateSubscriptionLists() google sku " + skuName + " skuDetails: " + skuDetails);

		        				String sku = skuDetails.getSku();
		        				String price = skuDetails.getPrice();

		        				if (sku.toLowerCase().equals(skuName.toLowerCase())) {
		        					if (skuDetails.getPriceCurrencyCode().equals("EUR")) {
		        						ownerString = skuDetails.getDescription() + " " + price;
		        					}
		        					else {
		        						ownerString = skuDetails.getDescription() + " " + price + skuNoEuro;
		        				    }

		        					break;
		        				}
		        			}

		        			listener.onResult(ownerString);
		        		}
		        	}
		        );
			}
			catch (Exception e) {
				// Catches only exceptions thrown while setting up the query, not ones raised later
				// inside the callback.
				LogUtils.e("GoogleBillingApi3Util updateSubscriptionLists Fehler: " + e.getMessage());
			}
		}
	}

	/**
	 * Same as updateSubscriptionLists but for consumable ids, with the fixed suffix " ( issue
	 * retail )" on non-EUR prices in place of a caller-supplied one.
	 */
	public void updateConsumableLists(final skuListener listener, final String skuName) {
		synchronized (this) {
			try {
				List<String> skuList = MainActivity.getStoreConsumablesIds();
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

			        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
			        mBillingClient.querySkuDetailsAsync(params.build(),

			            (billingResult, skuDetailsList) -> {
			        		String ownerString = "";

			        		// Process the result.
			        		if (skuDetailsList != null) {
		            			for (SkuDetails skuDetails : skuDetailsList) {
		            				String sku = skuDetails.getSku();
		            				String price = skuDetails.getPrice();

		            				if (sku.toLowerCase().equals(skuName.toLowerCase())) {
		            					if (skuDetails.getPriceCurrencyCode().equals("EUR")) {
		            						ownerString = skuDetails.getDescription() + " " + price;
		            					}
		            					else {
		            						ownerString = skuDetails.getDescription() + " " + price + " ( issue retail )";
		            					}

		            					break;
		            				}
		            			}

		            			listener.onResult(ownerString);
			        		}
			        	}
			        );
				}
				catch (Exception e) {
					LogUtils.e("GoogleBillingApi3Util updateConsumableLists Fehler: " + e.getMessage());
				}
		}
	}

	/**
	 * Ends the connection of the shared client built in the constructor; this class does not build
	 * a new one.
	 */
	public void stopService() {
		mBillingClient.endConnection();	    	
	}
	
}
