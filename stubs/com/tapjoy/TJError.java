/*
 * Stand-in for Tapjoy's error (TJError), handed to TJEventCallback.sendEventFail; the caller reads
 * nothing from it.
 */
package com.tapjoy;

public class TJError {

	TJError() {
	}
}
