/*
 * Stand-in for Amazon In-App Purchasing's PurchasingService (v2), written from AmazonIAPHelper
 * (IS_SANDBOX_MODE, registerListener, getUserData, getProductData, purchase, getPurchaseUpdates,
 * notifyFulfillment). It is a test store, so IS_SANDBOX_MODE is true. It answers each request
 * through the registered listener on the main looper, after the call returns, and answers unpaid:
 * the store's user (an id made from the app's package name, in the device locale's marketplace)
 * never pays, so every purchase FAILS and nothing is owned. A paid purchase's receipt stays
 * owned, listed by getPurchaseUpdates and refused again as ALREADY_PURCHASED, until
 * notifyFulfillment closes it.
 * Test-only: payNextPurchase(sku) makes the next purchase of that sku paid (SUCCESSFUL, with a
 * consumable's receipt). Nothing in the app calls it.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

	public static final boolean IS_SANDBOX_MODE = true;

	private static Context context;
	private static PurchasingListener listener;
	private static final Set<String> paidSkus = new HashSet<String>();
	private static final List<Receipt> ownedReceipts = new ArrayList<Receipt>();

	private PurchasingService() {
	}

	public static synchronized void registerListener(Context context, PurchasingListener listener) {
		PurchasingService.context = context.getApplicationContext();
		PurchasingService.listener = listener;
	}

	/** Test-only: the next purchase of this sku is paid. */
	public static synchronized void payNextPurchase(String sku) {
		paidSkus.add(sku);
	}

	public static RequestId getUserData() {
		final RequestId requestId = new RequestId();
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onUserDataResponse(new UserDataResponse(requestId,
						UserDataResponse.RequestStatus.SUCCESSFUL, userData()));
			}
		});
		return requestId;
	}

	/** Every sku can be bought, so none is unavailable. */
	public static RequestId getProductData(Set<String> skus) {
		final RequestId requestId = new RequestId();
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
						new HashSet<String>()));
			}
		});
		return requestId;
	}

	public static RequestId purchase(final String sku) {
		final RequestId requestId = new RequestId();
		answer(new Runnable() {
			@Override
			public void run() {
				// Any sku not made paid fails, even one the store would not know, where the real
				// service answers INVALID_SKU for an unknown sku.
				PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
				Receipt receipt = null;
				synchronized (PurchasingService.class) {
					for (Receipt owned : ownedReceipts) {
						if (owned.getSku().equals(sku)) {
							status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
						}
					}
					if (status == PurchaseResponse.RequestStatus.FAILED && paidSkus.remove(sku)) {
						receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE, new Date());
						ownedReceipts.add(receipt);
						status = PurchaseResponse.RequestStatus.SUCCESSFUL;
					}
				}
				listener.onPurchaseResponse(new PurchaseResponse(requestId, userData(), status, receipt));
			}
		});
		return requestId;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId requestId = new RequestId();
		answer(new Runnable() {
			@Override
			public void run() {
				List<Receipt> receipts;
				synchronized (PurchasingService.class) {
					// reset is ignored, so every call lists all owned receipts, where the real
					// service, given false, lists only what changed since the previous call.
					receipts = new ArrayList<Receipt>(ownedReceipts);
				}
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, userData(),
						PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false));
			}
		});
		return requestId;
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		for (Receipt owned : ownedReceipts) {
			if (owned.getReceiptId().equals(receiptId)) {
				ownedReceipts.remove(owned);
				return;
			}
		}
	}

	private static UserData userData() {
		long hash = 0;
		for (char c : context.getPackageName().toCharArray()) {
			hash = hash * 31 + c;
		}
		return new UserData("user" + String.format("%010d", Math.floorMod(hash, 10000000000L)),
				Locale.getDefault().getCountry());
	}

	/** Answers on the main looper, to the listener registered by then. */
	private static void answer(final Runnable response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					response.run();
				}
			}
		});
	}
}
