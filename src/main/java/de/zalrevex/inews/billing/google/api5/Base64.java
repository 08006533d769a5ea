package de.zalrevex.inews.billing.google.api5;

/**
 * Plain Base64 (RFC 2045 alphabet, with padding), done by the platform codec.
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
