/*
 * Carries a failed billing call's response code next to its message, in public fields that a
 * catcher reads directly.
 */
package com.ixnovio.platform.iab.v3;

/**
 * A failed in-app billing call: the store's (or the helper's own, -1000 and below) response code
 * and a message.
 */
public class IABV3Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public int response;
	public String message;

	public IABV3Exception(int response, String message) {
		super(message);
		// The message is stored twice, in the exception and in the public field, with the same
		// value.
		this.response = response;
		this.message = message;
	}
}
