package de.valdezo.android.purchase.call;

/**
 * The answer of a service call: the HTTP status and the body text.
 */
public class RequestResult {
	public int resultCode;
	public String resultValue;
}
