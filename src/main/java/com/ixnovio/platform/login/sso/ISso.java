/*
 * Declares a one-method Binder interface, with its Stub and Proxy, through which one app of the
 * platform asks another for its signed-in account. The service extends Stub and implements
 * getSsoToken(). A client wraps the IBinder it got from binding with asInterface() and calls
 * getSsoToken(). Proxy turns that call into a transaction that Stub.onTransact answers. Both sides
 * must agree on DESCRIPTOR, the transaction code and the order of parcel writes and reads.
 */
package com.ixnovio.platform.login.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The cross-app token interface of ISsoService, written out by hand as the AIDL compiler would
 * generate it: one call, getSsoToken(), answered over a Binder so another app of the platform can
 * read the account signed in here.
 */
public interface ISso extends IInterface {

	/**
	 * "login_token:appid:uid:username:expire_time:servermode", or "null" when no one is signed in.
	 */
	String getSsoToken() throws RemoteException;

	abstract class Stub extends Binder implements ISso {
		/**
		 * Interface token written by Proxy and checked by Stub. Changing it on one side only makes
		 * every call fail that check.
		 */
		private static final String DESCRIPTOR = "com.ixnovio.platform.login.sso.ISso";
		/**
		 * The only call code. INTERFACE_TRANSACTION and unknown codes are handled separately in
		 * onTransact.
		 */
		static final int TRANSACTION_getSsoToken = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Registers this object under DESCRIPTOR, which lets asInterface find it through
			// queryLocalInterface in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the service runs in this process, otherwise a proxy that calls it
		 * through the binder.
		 */
		public static ISso asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISso) {
				return (ISso) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's query for the interface name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getSsoToken:
				// Throws SecurityException when the caller's token is not DESCRIPTOR, before
				// getSsoToken runs.
				data.enforceInterface(DESCRIPTOR);
				String result = getSsoToken();
				// The no-exception marker is written before the result, matching the
				// readException-then-readString order in Proxy.
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			// Codes this stub does not know are left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISso {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getSsoToken() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Must be written first, because onTransact checks it before reading anything
					// else.
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSsoToken, data, reply, 0);
					// Rethrows an exception the remote side wrote into the reply. Otherwise the
					// string follows.
					reply.readException();
					return reply.readString();
				} finally {
					// The parcels go back to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
