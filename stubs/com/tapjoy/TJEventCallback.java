/*
 * Stand-in for Tapjoy's event callback (TJEventCallback), implemented in Kick9TapjoyManager.
 */
package com.tapjoy;

public interface TJEventCallback {

	void sendEventCompleted(TJEvent event, boolean success);

	void sendEventFail(TJEvent event, TJError error);

	void contentIsReady(TJEvent event, int status);

	void contentDidShow(TJEvent event);

	void contentDidDisappear(TJEvent event);

	void didRequestAction(TJEvent event, TJEventRequest request);
}
