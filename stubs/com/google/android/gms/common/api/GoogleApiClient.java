/*
 * Stand-in for Google Play services' GoogleApiClient, written from the Google+ login and bind
 * controllers (Builder(context).addConnectionCallbacks/addOnConnectionFailedListener/addApi/
 * addScope/build, connect, isConnected, isConnecting, disconnect) and the activities that
 * implement its ConnectionCallbacks and OnConnectionFailedListener. The real client connects to
 * the Play services app and signs in an account from the device. This one connects on the main
 * looper, after connect() returns, and reports onConnected to its callbacks; the account it signs
 * in is the one Google account of this app on this device, named from the app's package name (the
 * same on every connection). It grants every API and scope it is built with.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** The stand-in always connects, so it never reports a failure to the listener. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * Google's builder throws when no API was added; this one builds a client without any.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;
	private String accountName;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				long hash = 0;
				for (char c : context.getPackageName().toCharArray()) {
					hash = hash * 31 + c;
				}
				accountName = "user" + String.format("%010d", Math.floorMod(hash, 10000000000L)) + "@gmail.com";
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : callbacks) {
					// onConnectionSuspended is never called here, unlike Google's client, which
					// calls it when the Play services connection drops.
					callback.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void disconnect() {
		connecting = false;
		connected = false;
		accountName = null;
	}

	/** The account signed in while connected (null otherwise); read by the stand-in Plus. */
	public String getAccountName() {
		// Google's client has no such method; there the account name comes from Plus.AccountApi.
		return accountName;
	}
}
