/*
 * An unchecked exception, so callers need not declare it; it carries only a message.
 */
package com.ixnovio.platform.lang;

/**
 * Thrown when a platform call needs KNPlatform.init to have run first.
 */
public class PlatformNotInitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PlatformNotInitException(String message) {
		super(message);
	}
}
