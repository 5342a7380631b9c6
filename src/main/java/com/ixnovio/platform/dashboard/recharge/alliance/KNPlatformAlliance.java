/*
 * A lazily created singleton with no state of its own, so every call works only on the activity
 * and intent it is given. doCharge finishes its activity only when opening the page fails.
 * doIabCharge always ends in finishCharge, whichever callback fires, and also when purchaseItem
 * throws. Because the bind happens before purchaseItem and finishCharge unbinds, each purchase
 * gets one bind and one unbind, provided purchaseItem either calls back once or throws.
 */
package com.ixnovio.platform.dashboard.recharge.alliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.iab.v3.IABV3Exception;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Runs the charges that the server hands to a channel. doCharge opens the channel's charge page,
 * named by the intent URI the server answered, for request code 3998; the page answers 3999 (an
 * order to confirm) or 4000 (a finished charge) to KNPlatformChannelActivity, which tells
 * Charge.listener. doIabCharge is that page for Google Play: it buys the product through
 * IABV3Helper and answers 4000 with the result.
 */
public class KNPlatformAlliance {

	private static final String TAG = "KNPlatformAlliance";

	private static final int REQUEST_CODE = 3998;

	/**
	 * This is the result code for every doIabCharge outcome, success or failure alike. The outcome
	 * itself travels in the "error" extra.
	 */
	private static final int RESULT_CHARGE_FINISHED = 4000;

	private static KNPlatformAlliance instance;

	private KNPlatformAlliance() {
	}

	/**
	 * Synchronized, so two threads calling at once cannot both create an instance.
	 */
	public static synchronized KNPlatformAlliance getInstance() {
		if (instance == null) {
			instance = new KNPlatformAlliance();
		}
		return instance;
	}

	/**
	 * Opens the charge page of the intent URI (e.g. "intent:#Intent;component=...;end"). A URI
	 * that does not parse, or names nothing to open, ends the charge with error -5.
	 */
	public void doCharge(Activity activity, String url) {
		KLog.d(TAG, "doCharge " + url);
		try {
			// URI_INTENT_SCHEME reads the "intent:" form, so a component and extras written in the
			// URI reach the started page. A malformed URI throws here and lands in the catch.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			// If no activity matches the intent, this throws ActivityNotFoundException, which is
			// caught below as well.
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (Exception e) {
			KLog.w(TAG, "doCharge: " + e);
			// The error reaches the listener only when one is set, but the activity is finished
			// either way, so a failed start always closes the page.
			if (Charge.listener != null) {
				com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
				error.setCode(-5);
				// The message text is looked up through the platform's root activity, not the
				// activity passed in.
				error.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
				Charge.listener.onError(error);
			}
			activity.finish();
		}
	}

	/**
	 * Buys the intent's "productid" for the platform order "orderid" through Google Play. The
	 * billing service is bound for this purchase and unbound when it ends; the purchase waits in
	 * IABV3Helper until the service is connected.
	 */
	public void doIabCharge(final Activity activity, Intent intent, Handler handler) {
		final String orderId = intent.getStringExtra("orderid");
		String productId = intent.getStringExtra("productid");
		KLog.d(TAG, "doIabCharge " + orderId + " " + productId);

		IABV3Helper.getInstance().bindBillingService(activity);
		try {
			IABV3Helper.getInstance().purchaseItem(activity, handler, orderId, productId, new IABV3Helper.OnPurchaseComplete() {

				@Override
				public void onSuccess(int response, long balances) {
					// This success reports the platform order id; the balance passed in is
					// dropped.
					finishCharge(activity, "0", orderId, null);
				}

				@Override
				public void onSuccess(int response, String thirdOrderId) {
					// This success reports the store's order id instead, so "3rd_orderid" can hold
					// either kind of id.
					finishCharge(activity, "0", thirdOrderId, null);
				}

				@Override
				public void onAlreadyProcessed(int response, String message) {
					// Every non-success callback reports its response code as text, with a null
					// order id and the message given.
					finishCharge(activity, String.valueOf(response), null, message);
				}

				@Override
				public void onCancel(int response, String message) {
					finishCharge(activity, String.valueOf(response), null, message);
				}

				@Override
				public void onError(int response, String message) {
					finishCharge(activity, String.valueOf(response), null, message);
				}

				@Override
				public void onRedirect(int response, String message) {
					finishCharge(activity, String.valueOf(response), null, message);
				}
			});
		} catch (IABV3Exception e) {
			// A purchase that cannot start reports the exception's response and message, just as a
			// failed callback would, and still unbinds through finishCharge.
			finishCharge(activity, String.valueOf(e.response), null, e.message);
		}
	}

	/**
	 * Answers the charge page's result: "error" ("0" on success), "3rd_orderid" and "message".
	 */
	private void finishCharge(Activity activity, String error, String thirdOrderId, String message) {
		// setResult comes before finish so that the caller receives the data. The service is
		// unbound on every path, success or not.
		IABV3Helper.getInstance().unbindBillingService(activity);
		Intent data = new Intent();
		data.putExtra("error", error);
		data.putExtra("3rd_orderid", thirdOrderId);
		data.putExtra("message", message);
		activity.setResult(RESULT_CHARGE_FINISHED, data);
		activity.finish();
	}
}
