/*
 * Static facade that forwards game events, with or without a value, unchanged to the shared
 * Kick9AdvertiseManager singleton; it keeps no state of its own.
 */
package com.ixnovio.platform.api.ad;

import com.ixnovio.platform.advertise.Kick9AdvertiseManager;

/**
 * Ad tracking. For SDK Users:
 * Invoke AdTrack.trackEvent(name) or AdTrack.trackEventWithValue(name, value) to report a game
 * event to the enabled ad trackers.
 */
public class AdTrack {

    public static void trackEvent(String eventName) {
        Kick9AdvertiseManager.getInstance().trackEvent(eventName);
    }

    public static void trackEventWithValue(String eventName, String value) {
        Kick9AdvertiseManager.getInstance().trackEventWithValue(eventName, value);
    }
}
