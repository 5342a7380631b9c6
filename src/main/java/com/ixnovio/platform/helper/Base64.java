/*
 * Thin static pass-throughs to android.util.Base64, so results and exceptions are exactly those of
 * that class.
 */
package com.ixnovio.platform.helper;

/**
 * Base64 for the platform's stored and sent data; the flags are those of android.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
