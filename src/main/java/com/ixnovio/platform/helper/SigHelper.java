/*
 * Hashes a byte array with MD5 and spells the 16-byte result as hex.
 */
package com.ixnovio.platform.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the request signatures.
 */
public class SigHelper {

	/**
	 * The MD5 digest of the bytes as 32 lowercase hex digits.
	 */
	public static String MD5(byte[] source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(source);
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Each byte gives two digits, high nibble then low; the mask undoes sign
				// extension, so byte -1 gives "ff" and 5 gives "05", keeping leading zeros.
				sb.append(Integer.toHexString((b >> 4) & 0x0f));
				sb.append(Integer.toHexString(b & 0x0f));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
