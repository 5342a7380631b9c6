/*
 * Single-method listener through which the game receives the callbackParams string of the
 * notification that fired.
 */
package com.ixnovio.platform.api.notification;

/**
 * Told when a local notification fires while the game is in the foreground, with the callback
 * parameters it was set with.
 */
public interface LocalNotificationListener {
    public void onNotified(String callbackParam);
}
