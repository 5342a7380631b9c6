/*
 * Stand-in for NativeX's session listener (SessionListener), implemented in Kick9NativeXManager.
 */
package com.nativex.monetization.listeners;

public interface SessionListener {

	void createSessionCompleted(boolean success, boolean isCachedRecreation, String errorMessage);
}
