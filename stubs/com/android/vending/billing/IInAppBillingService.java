/*
 * Stand-in for Google Play's in-app billing service interface (the AIDL IInAppBillingService, v3),
 * written from IABV3Helper (Stub.asInterface, isBillingSupported, getPurchases, getBuyIntent,
 * consumePurchase, and the bundle keys it reads). Stub.asInterface hands back, for whatever binder
 * the bind gave, a stand-in store that answers unpaid: billing is supported, but it sells nothing
 * (getBuyIntent answers ITEM_UNAVAILABLE, or ITEM_ALREADY_OWNED for an owned item) and owns
 * nothing, so getPurchases lists nothing and consumePurchase answers ITEM_NOT_OWNED.
 * Test-only: Stub.addOwnedPurchase(purchaseData, signature) makes the store own one purchase (the
 * purchase JSON with packageName, productId and purchaseToken, as the store signs it), as if it
 * had been paid; getPurchases then lists it for its package until consumePurchase consumes it.
 * Nothing in the app calls it.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	final class Stub {

		private static final int RESULT_OK = 0;
		private static final int RESULT_ITEM_UNAVAILABLE = 4;
		private static final int RESULT_ITEM_ALREADY_OWNED = 7;
		private static final int RESULT_ITEM_NOT_OWNED = 8;

		/** Owned purchases: each the purchase JSON and its signature. */
		private static final List<String[]> owned = new ArrayList<String[]>();

		private Stub() {
		}

		/**
		 * The binder is ignored and each call makes a new Store, all sharing owned; the real
		 * asInterface wraps the bound binder.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return new Store();
		}

		public static void addOwnedPurchase(String purchaseData, String signature) {
			synchronized (owned) {
				owned.add(new String[] { purchaseData, signature });
			}
		}

		private static String field(String purchaseData, String name) {
			try {
				return new JSONObject(purchaseData).optString(name);
			} catch (JSONException e) {
				return "";
			}
		}

		private static final class Store implements IInAppBillingService {

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// Always OK whatever the version or type, where the real service answers
				// BILLING_UNAVAILABLE for ones it does not support.
				return RESULT_OK;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
				synchronized (owned) {
					for (String[] purchase : owned) {
						if (field(purchase[0], "packageName").equals(packageName)
								&& field(purchase[0], "productId").equals(sku)) {
							bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
						}
					}
				}
				return bundle;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				// type and continuationToken are ignored: everything owned for the package comes
				// in one page without INAPP_CONTINUATION_TOKEN, where the real service lists only
				// the asked type and may page.
				ArrayList<String> items = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (owned) {
					for (String[] purchase : owned) {
						if (field(purchase[0], "packageName").equals(packageName)) {
							items.add(field(purchase[0], "productId"));
							data.add(purchase[0]);
							signatures.add(purchase[1]);
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_OK);
				bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return bundle;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (owned) {
					for (String[] purchase : owned) {
						if (field(purchase[0], "packageName").equals(packageName)
								&& field(purchase[0], "purchaseToken").equals(purchaseToken)) {
							owned.remove(purchase);
							return RESULT_OK;
						}
					}
				}
				return RESULT_ITEM_NOT_OWNED;
			}
		}
	}
}
