/*
 * Hashes a string to its MD5 digest, written as lowercase hex.
 */
package co.zenrevio.android.components;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasswordUtilities {

	/**
	 * Lowercase hex MD5 of the text's UTF-8 bytes, 32 characters.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads the result back to 32 digits, and
			// signum 1 keeps the value positive.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
