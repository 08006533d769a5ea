package de.zalrevex.inews.util;

/**
 * A store purchase as DataSource keeps it: the edition (name) bought on date, with the store item
 * (itemID, sku) and its duration in days; type 1 for a subscription, 0 for a single edition.
 */
public class OrderedPurchase {
	public String name;
	public String date;
	public String itemID;
	public String sku;
	public int duration;
	public int type;
}
