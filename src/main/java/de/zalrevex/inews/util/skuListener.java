package de.zalrevex.inews.util;

/**
 * Gets the answer of a store item lookup (e.g. the price to show on a buy button).
 */
public interface skuListener {
	void onResult(String result);
}
