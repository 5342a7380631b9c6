/*
 * Stand-in for Tapjoy's event (TJEvent), written from the calls in Kick9TapjoyManager:
 * new TJEvent(context, name, value, callback), enableAutoPresent, send. The real event goes to
 * Tapjoy's servers and may bring content to show; this one sends nothing anywhere, writes the event
 * to the local log and reports to its callback, later on the main thread, that it was not sent.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJEvent {

	private final String name;
	private final TJEventCallback callback;

	public TJEvent(Context context, String name, String value, TJEventCallback callback) {
		this.name = name;
		this.callback = callback;
	}

	/**
	 * Ignored; Tapjoy would then show ready content by itself, but these events never get any.
	 */
	public void enableAutoPresent(boolean autoPresent) {
	}

	public void send() {
		Log.d("TJEvent", "send " + name);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.sendEventFail(TJEvent.this, new TJError());
			}
		});
	}
}
