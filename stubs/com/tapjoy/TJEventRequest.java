/*
 * Stand-in for Tapjoy's event request (TJEventRequest), the type of an argument of
 * TJEventCallback.didRequestAction; the stand-in events never make one.
 */
package com.tapjoy;

public class TJEventRequest {
}
