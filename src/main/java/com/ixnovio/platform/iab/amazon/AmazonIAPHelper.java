/*
 * Runs one consumable purchase through Amazon's PurchasingService and confirms it with the
 * platform server. onCreate loads pending orders from storage, builds currentModel from the
 * product item and registers a listener. onStart asks for product data, user data and purchase
 * updates, and onResume starts purchaseItem once. A successful purchase response saves the receipt
 * locally, and launchCoinPurchaseFlow then posts it to the server, whose error code is mapped
 * through onPostExecute and onPurchaseFinished onto an OnPurchaseComplete callback. Confirmed
 * receipts are deleted from storage and reported FULFILLED to Amazon, and unmatched or failed ones
 * are reported UNAVAILABLE, all through state held in the singleton.
 */
package com.ixnovio.platform.iab.amazon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductItemModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Call onCreate before onStart, onResume or purchaseItem, because each of these reads
 * currentModel's SKU and currentModel is only assigned in onCreate.
 */
public class AmazonIAPHelper {

	private static final String TAG = "AmazonIAPHelper";

	/**
	 * Makes onResume launch the purchase only once. onDestroy resets it so the next activity can
	 * buy again.
	 */
	private boolean isResumed = false;
	/**
	 * Loaded from storage on the first onCreate only. Later calls keep the same map, and the
	 * FAILED branch of purchase updates removes entries from it.
	 */
	private HashMap<String, AmazonOrderModel> models;
	/**
	 * Created once, with the activity passed to the first onCreate. It gets a row on each
	 * successful purchase response and loses it in consume or failed.
	 */
	private AmazonIAPDBStorage storage;
	/**
	 * The order being bought now, replaced on every onCreate. Its SKU starts as the product item's
	 * id and is overwritten with the receipt's SKU when the purchase succeeds.
	 */
	private AmazonOrderModel currentModel;

	
	/**
	 * Set when a purchase starts and cleared only when onPurchaseFinished delivers a result to a
	 * callback.
	 */
	private boolean mIsBilling = false;
	/**
	 * Callback for the purchase in flight. onPurchaseFinished nulls it after one delivery, so a
	 * later result only logs a warning.
	 */
	private OnPurchaseComplete mOnPurchaseComplete;
	private Activity activity;
	private Handler handler;
	
	/**
	 * Pairs a result code with a message. Codes used here include -1 success, 1 cancel, -2 and -3
	 * already handled, -1015 redirect, -1008 network error and -1009, -1010 and -1013 server
	 * errors.
	 */
	public static class PurchaseTaskResult {
		public int response;
		public String message;

		public static PurchaseTaskResult create(int res, String mes) {
			PurchaseTaskResult ret = new PurchaseTaskResult();
			ret.response = res;
			ret.message = mes;
			return ret;
		}
	}

	/**
	 * isKeepLocal carries the isOld flag of the receipt being handled. It is true for receipts
	 * replayed from purchase updates and false for the live purchase.
	 */
	public interface OnPurchaseComplete {
		/**
		 * Used when the success message is a plain number (a balance). The String overload gets
		 * the text after an "orderid:" prefix.
		 */
		void onSuccess(int statusCode, long charge, boolean isKeepLocal);
		void onSuccess(int statusCode, String message, boolean isKeepLocal);
		void onRedirect(int statusCode, String message, boolean isKeepLocal);
		void onError(int statusCode, String message, boolean isKeepLocal);
		void onCancel(int statusCode, String message, boolean isKeepLocal);
		void onAlreadyProcessed(int statusCode, String message, boolean isKeepLocal);
	}
	
	/**
	 * Refuses to buy when the platform runs in production mode but the Amazon SDK is in sandbox
	 * mode. Otherwise it requests a purchase of currentModel's SKU, and the answer arrives
	 * asynchronously in onPurchaseResponse.
	 */
	public void purchaseItem(Activity activity, Handler handler, OnPurchaseComplete purchaseComplete) {
		this.activity = activity;
		this.handler = handler;
		
		mIsBilling = true;
		mOnPurchaseComplete = purchaseComplete;
		
		if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION && PurchasingService.IS_SANDBOX_MODE) {
			String errorText = KNPlatformResource.getInstance().getString(activity, "k9_amazon_incorrect_mode");
			// Reported straight to the given callback rather than through onPurchaseFinished, so
			// mOnPurchaseComplete and mIsBilling are not cleared on this path.
			purchaseComplete.onError(-1016, errorText, false);
			Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
		} else {
			// Throws if onCreate has not set currentModel.
			RequestId requestId = PurchasingService.purchase(currentModel.getSku());
			KLog.w(TAG, requestId.toJSON().toString());
			requestId.toJSON().optString("encodedId").toString();
			mIsBilling = true;
			if (handler != null) {
				// Message 11 goes out once the request is sent, and onPurchaseResponse sends 12
				// when the answer comes back.
				handler.sendEmptyMessage(11);
			}
		}
	}

	private static AmazonIAPHelper amazonIAPHelper;

	private AmazonIAPHelper() {

	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards. Fields from
	 * an earlier purchase, such as models, storage and isResumed, carry over to the next one.
	 */
	public static AmazonIAPHelper getInstance() {
		if (amazonIAPHelper == null) {
			amazonIAPHelper = new AmazonIAPHelper();
		}
		return amazonIAPHelper;
	}

	/**
	 * Prepares a purchase of the given product and registers the listener that receives every
	 * Amazon response. The listener reads this singleton's fields at response time, so a later
	 * onCreate changes which order those responses apply to.
	 */
	public void onCreate(Activity activity, Handler handler, final ProductItemModel model) {
		if (storage == null) {
			storage = new AmazonIAPDBStorage(activity);
		}
		if (models == null) {
			models = storage.getValues();
		}
		// Only logs the pending orders. They are acted on when purchase updates arrive.
		if (models != null) {
			Set<String> keys = models.keySet();
			for (String key : keys) {
				// 检查本地是否有没处理的订单
				KLog.d(TAG, key + "=========" + models.get(key).getSku());
			}
		}

		currentModel = new AmazonOrderModel();
		currentModel.setOrderId(model.getOrderId());
		currentModel.setSku(model.getId());
		this.activity = activity;
		this.handler = handler;

		// Registered with the application context. It answers the requests sent by onStart and
		// purchaseItem.
		PurchasingService.registerListener(activity.getApplicationContext(),
				new PurchasingListener() {

					@Override
					public void onUserDataResponse(UserDataResponse response) {
						final UserDataResponse.RequestStatus status = response.getRequestStatus();
						KLog.d(TAG,
								"onGetUserDataResponse: requestId ("
										+ response.getRequestId()
										+ ") userIdRequestStatus: " + status
										+ ")");

						switch (status) {
						case SUCCESSFUL:
							KLog.d(TAG,
									"onUserDataResponse: get user id ("
											+ response.getUserData().getUserId()
											+ ", marketplace ("
											+ response.getUserData()
													.getMarketplace()
											+ ") ");
							break;

						case FAILED:
						case NOT_SUPPORTED:
							KLog.d(TAG,
									"onUserDataResponse failed, status code is "
											+ status);
							break;
						default:
							break;
						}
					}

					@Override
					public void onProductDataResponse(ProductDataResponse response) {
						final ProductDataResponse.RequestStatus status = response
								.getRequestStatus();
						KLog.d(TAG,
								"onProductDataResponse: RequestStatus ("
										+ status + ")");

						switch (status) {
						case SUCCESSFUL:
							KLog.d(TAG,
									"onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
							final Set<String> productSkus = response
									.getUnavailableSkus();
							KLog.d(TAG, "onProductDataResponse: "
									+ productSkus.size()
									+ " unavailable skus");
							break;
						case FAILED:
						case NOT_SUPPORTED:
							KLog.d(TAG,
									"onProductDataResponse: failed, should retry request");
							break;
						default:
							break;
						}
					}

					@Override
					public void onPurchaseResponse(PurchaseResponse response) {
						// getInstance() returns this same object, so this is the handler from the
						// latest onCreate or purchaseItem.
						if (getInstance().handler != null) {
							getInstance().handler.sendEmptyMessage(12);
						}
						final String requestId = response.getRequestId()
								.toString();
						final String userId = response.getUserData()
								.getUserId();
						final String market = response.getUserData()
								.getMarketplace();
						final PurchaseResponse.RequestStatus status = response
								.getRequestStatus();
						KLog.d(TAG, "onPurchaseResponse: requestId ("
								+ requestId + ") userId (" + userId
								+ ") purchaseRequestStatus (" + status + ")");

						switch (status) {
						case SUCCESSFUL:
							final Receipt receipt = response.getReceipt();
							KLog.d(TAG,
									"onPurchaseResponse: receipt json:"
											+ receipt.toJSON());
							// The receipt is stored in currentModel and persisted before the
							// server is contacted. If confirmation never completes, the order can
							// be matched when the receipt comes back in purchase updates.
							currentModel.setReceipt(receipt.getReceiptId());
							currentModel.setUid(userId);
							currentModel.setMarket(market);
							currentModel.setSku(receipt.getSku());
							storage.save(currentModel.getOrderId(), receipt.getReceiptId(), userId, market, receipt.getSku());
							// isOld is false for a live purchase. Server or network errors
							// therefore show a retry dialog, and handler messages are sent.
							handleReceipt(currentModel, receipt, response.getUserData(), false);
							break;
						case ALREADY_PURCHASED:
							KLog.d(TAG,
									"onPurchaseResponse: already purchased, should never get here for a consumable.");
							// Result -2 reaches onAlreadyProcessed in onPurchaseFinished.
							onPostExecute(PurchaseTaskResult.create(-2, String.valueOf("Already purchased")), null, currentModel, false);
							break;
						case INVALID_SKU:
							KLog.d(TAG,
									"onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
							// Result 4 has no case of its own in onPurchaseFinished, so it goes to
							// onError.
							onPostExecute(PurchaseTaskResult.create(4, String
									.valueOf("This sku is unavailable")),
									null, currentModel, false);
							break;

						case FAILED:
							// Asks the server to cancel the order, then reports result 1, which
							// maps to onCancel.
							cancelCoinPurchaseFlow(currentModel, false);
							onPostExecute(PurchaseTaskResult.create(1, String
									.valueOf("Purcase canceled")),
									null, currentModel, false);
							break;
						case NOT_SUPPORTED:
							// Nothing is reported until the user presses OK in the dialog. That
							// button reports result 3, which onPurchaseFinished sends to onError.
							showDialogCannotPurchaseItem(currentModel);
							KLog.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
							break;
						default:
							break;
						}
					}

					@Override
					public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
						KLog.d(TAG,
								"onPurchaseUpdatesResponse: requestId ("
										+ response.getRequestId()
										+ ") purchaseUpdatesResponseStatus ("
										+ response.getRequestStatus()
										+ ") userId ("
										+ response.getUserData().getUserId()
										+ ")");

						switch (response.getRequestStatus()) {
						case SUCCESSFUL:
							for (final Receipt receipt : response
									.getReceipts()) {
								// With no saved orders, each receipt is reported UNAVAILABLE.
								// Storage is left alone because orderModel is null and the delete
								// flag is false.
								if (models == null || models.size() == 0) {
									failed(receipt, null, false);
								} else {
									// A saved match is confirmed again with isOld true. Errors
									// then skip the dialogs and delete the saved order instead.
									if(models.containsKey(receipt.getReceiptId())){
										AmazonOrderModel orderModel = models.get(receipt.getReceiptId());
										KLog.d(TAG, "handling old receipt (receipt id:" + receipt.getReceiptId() + ")(order id:" + orderModel.getOrderId() + ")(sku:" + orderModel.getSku() + ")(uid:" + orderModel.getUid() + ")(market:" + orderModel.getMarket() + ")");
										handleReceipt(orderModel, receipt, response.getUserData(), true);
									} else {
										failed(receipt, null, false);
									}
								}

							}

							if (response.hasMore()) {
								// Fetches the next page. Its response comes back into this method
								// and is handled the same way.
								PurchasingService.getPurchaseUpdates(false);
							}
							break;

						case FAILED:
							for (final Receipt receipt : response.getReceipts()) {
								if (models == null || models.size() == 0) {
									failed(receipt, null, false);
								} else {
									// Removes at most one entry, the first whose key equals the
									// receipt's SKU, and deletes its saved order. The receipt is
									// reported UNAVAILABLE whether or not a key matched.
									for(final String key : models.keySet()){
										if(key.equals(receipt.getSku())){
											AmazonOrderModel removedModel = models.remove(key);
											storage.delete(removedModel.getOrderId());
											break;
										}
									}
									failed(receipt, null, false);
								}
							}
							break;
						case NOT_SUPPORTED:
							KLog.d(TAG,
									"onProductDataResponse: failed, should retry request");
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * Shows a one-button dialog. Any exception while building or showing it is only printed, and
	 * then no result is reported.
	 */
	private void showDialogCannotPurchaseItem(final AmazonOrderModel model) {
		try {
			String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
	    	String retry = KNPlatformResource.getInstance().getString(activity, "k9_amazon_not_available");

	    	CommonDialog dialog = new CommonDialog(activity, button1, "", retry, false) {

				@Override
				public void onFirst() {
					KLog.w(TAG, "Amazon IAP is not supported in this console.");
					onPostExecute(PurchaseTaskResult.create(3, "Amazon IAP not available on this device"), null, model, false);
				}
			};
	    	dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Sends three requests, answered asynchronously by the listener registered in onCreate. The
	 * purchase-updates answer may confirm older receipts before or while the new purchase runs.
	 */
	public void onStart() {
		final Set<String> productSkus = new HashSet<String>();
		productSkus.add(currentModel.getSku());
		PurchasingService.getProductData(productSkus);
		KLog.d(TAG, "onStart: call getUserData");
		PurchasingService.getUserData();
		KLog.d(TAG, "onStart: getPurchaseUpdates");
		PurchasingService.getPurchaseUpdates(false);
	}

	/**
	 * The first call after onCreate or onDestroy starts the purchase. Its callback acts only when
	 * the activity is a KNPlatformChannelActivity: it forwards the result to Charge.listener and,
	 * unless isKeepLocal is true, finishes the activity with result code 3999.
	 */
	public void onResume() {

		if (!isResumed) {
			isResumed = true;
			purchaseItem(activity, handler, new OnPurchaseComplete() {

				@Override
				public void onSuccess(int statusCode, long charge, boolean isKeepLocal) {
				}

				@Override
				public void onSuccess(int statusCode, String message, boolean isKeepLocal) {
					if (activity instanceof KNPlatformChannelActivity) {
						if (Charge.listener != null) {
							Charge.listener.onComplete(message);
						}

						if (!isKeepLocal) {
							Intent resultData = new Intent();
							// message is the third-party order id, with the "orderid:" prefix
							// already stripped by onPurchaseFinished.
							resultData.putExtra("3rdorderid", message);
							activity.setResult(3999,
									resultData);
							activity.finish();
						}
					}
				}

				@Override
				public void onRedirect(int statusCode, String message, boolean isKeepLocal) {
				}

				@Override
				public void onError(int errorCode, String errorMessage, boolean isKeepLocal) {
					if (activity instanceof KNPlatformChannelActivity) {
						if (Charge.listener != null) {
							com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
							error.setCode(errorCode);
							error.setMessage(errorMessage);
							Charge.listener.onError(error);
						}
						if (!isKeepLocal) {
							Intent resultData = new Intent();
							activity.setResult(3999,
									resultData);
							activity.finish();
						}
					}
					KLog.d("charge", "on error");
				}

				@Override
				public void onCancel(int statusCode, String message, boolean isKeepLocal) {
					if (activity instanceof KNPlatformChannelActivity) {
						if (Charge.listener != null) {
							com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
							// Every cancellation reaches Charge.listener as error -1000 with a
							// fixed text, whatever statusCode was passed.
							error.setCode(-1000);
							error.setMessage("purchase cancelled");
							Charge.listener.onError(error);
						}
						if (!isKeepLocal) {
							Intent resultData = new Intent();
							activity.setResult(3999,
									resultData);
							activity.finish();
						}
					}
					KLog.d("charge", "on cancel");
				}

				@Override
				public void onAlreadyProcessed(int statusCode, String message, boolean isKeepLocal) {
					if (activity instanceof KNPlatformChannelActivity) {
						if (!isKeepLocal) {
							Intent resultData = new Intent();
							activity.setResult(3999,
									resultData);
							activity.finish();
						}
					}
					KLog.d("charge", "already processed");
				}
			});
		}
	}

	/**
	 * Re-arms onResume so a later activity can start a new purchase.
	 */
	public void onDestroy() {
		isResumed = false;
	}

	/**
	 * Only consumable receipts are processed. Entitled and subscription receipts are neither
	 * confirmed nor reported to Amazon.
	 */
	public void handleReceipt(AmazonOrderModel model, Receipt receipt, UserData uData, boolean isOld) {
		switch (receipt.getProductType()) {
		case ENTITLED:
			break;
		case SUBSCRIPTION:
			break;
		case CONSUMABLE:
			handleConsumablePurchase(model, receipt, uData, isOld);
			break;
		default:
			break;
		}
	}

	/**
	 * A canceled receipt asks the server to cancel its order, and any other receipt is sent for
	 * confirmation. Any Throwable is logged, so nothing is thrown back into the Amazon listener.
	 */
	public void handleConsumablePurchase(AmazonOrderModel model, Receipt receipt, UserData uData, boolean isOld) {
		try {
			if (receipt.isCanceled()) {
				KLog.d(TAG, "canceled order");
				cancelCoinPurchaseFlow(model, isOld);
			} else {
				KLog.d(TAG, "handling order");
				launchCoinPurchaseFlow(receipt, model, isOld);
			}
		} catch (Throwable tr) {
			KLog.w(TAG, tr.getMessage());
		}
	}

	/**
	 * Sends a cancel request for the order, using the user id and token from preferences (empty
	 * when missing). The server's answer and any error are only logged, and no result reaches the
	 * purchase callback from here.
	 */
	private void cancelCoinPurchaseFlow(AmazonOrderModel orderModel,
			boolean isOld) {
		KLog.d(TAG, "cancel order: " + orderModel.getOrderId());
		final OrderComfirmRequestModel model = new OrderComfirmRequestModel();
		model.setBasicParams();

		model.setOrderId(orderModel.getOrderId());
		model.setCancel(true);

		final String uid = PreferenceUtils.loadString(activity, "user_id", "");
		final String token = PreferenceUtils.loadString(activity, "login_token",
				"");
		model.setUserid(uid);
		model.setToken(token);

		KLog.d(TAG, model.toUrl());

		final Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
			}

		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		// A new queue is built and started on every call.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());

		MultipartRequest jsonRequest = new MultipartRequest(model.toUrl(),
				jsonObjectListener, errorListener, null, params);

		mQueue.add(jsonRequest);
		mQueue.start();
	}

	/**
	 * Builds a confirmation request with device and app details, the order id and the stored user
	 * id and token, and posts the receipt id and Amazon user id as form fields. The JSON "error"
	 * code in the reply decides the PurchaseTaskResult passed to onPostExecute.
	 */
	private void launchCoinPurchaseFlow(final Receipt receipt, final AmazonOrderModel orderModel, final boolean isOld) {

		KLog.d(TAG, "launching MobaCoin purchase flow: "
				+ orderModel.getOrderId() + " : " + orderModel.getSku()
				+ " : " + orderModel.getUid() + " : "
				+ orderModel.getReceipt());
		final OrderComfirmRequestModel model = new OrderComfirmRequestModel();
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());
		model.setOsVer(KNPlatform.getInstance().getOsver());
		model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());

		model.setOrderId(orderModel.getOrderId());

		final String uid = PreferenceUtils.loadString(activity, "user_id", "");
		final String token = PreferenceUtils.loadString(activity, "login_token",
				"");
		model.setUserid(uid);
		model.setToken(token);

		KLog.d(TAG, model.toUrl());
		// Handler messages are sent only for the live purchase, so replaying old receipts at
		// startup sends none.
		if (!isOld) {
			if (handler != null) {
				handler.sendEmptyMessage(11);
			}
		}

		final Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				if (!isOld) {
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}
				}
				KLog.d(TAG, response.toString());
				// A reply without an "error" key becomes -1013 "Bad Response".
				if (response.has("error")) {
					// The default is used when "error" is present but not a number, and that value
					// falls to the default case below.
					final int processCode = response.optInt("error", 0x01f4);
					PurchaseTaskResult retval;
					switch (processCode) {
					case 0x0000:
						KLog.i(TAG,
								"This purchase data was processed successfully.");
						final String result;
						// The success text decides the onSuccess overload later. For example,
						// {"error":0,"balance":120} gives "120" and onSuccess(-1, 120L), while
						// {"error":0,"3rd_orderid":"A7"} gives "orderid:A7" and onSuccess(-1,
						// "A7").
						if (response.has("balance")) {
							final long balance = response.optLong("balance");
							result = String.valueOf(balance);
						} else {
							result = "orderid:" + response.optString("3rd_orderid");
						}
						// Only in production mode is the payment reported to both advertise
						// managers.
						if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("userid", VariableManager.getInstance().getUserId());
							params.put("orderid", response.optString("orderid"));
							// The amount is the reply's "currency" field times 100 as an int, and
							// the bundle divides it back. For example, currency 5 gives 500 in
							// params and 5.0 in the bundle.
							params.put("amount", ((int) response.optLong("currency")) * 100);
							
							bundle.putString("userid", VariableManager.getInstance().getUserId());
							bundle.putString("orderid", VariableManager.getInstance().getUserId());
							bundle.putDouble("amount", (Float.parseFloat(params.get("amount").toString()) / 100.0));
							String currency = null;
							// Regions other than these five leave currency null in both params and
							// bundle.
							if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
								currency = "USD";
							} else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.CN) {
								currency = "CNY";
							} else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.TC) {
								currency = "TWD";
							} else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.JP) {
								currency = "JPY";
							} else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.KR) {
								currency = "KRW";
							}
							params.put("currency", currency);
							bundle.putString("currency", currency);

							Kick9AdvertiseManager.getInstance().onPay(params);
							Kick9InMobiManager.getInstance().onPay(intent, bundle);
						}
						// Consumes only on success: the saved order is deleted and Amazon is told
						// FULFILLED before the result is reported.
						consume(receipt, orderModel);
						retval = PurchaseTaskResult.create(-1, result);
						break;
					// For this and the other failure codes, a non-empty "callback" string turns
					// the result into -1015, which onPurchaseFinished sends to onRedirect.
					case 0x009c:
						KLog.d(TAG,
								"This purchase request was failed("
										+ processCode + "):");
						final String callbackString = response.optString(
								"callback", "");
						if (!TextUtils.isEmpty(callbackString)) {
							retval = PurchaseTaskResult.create(-1015,
									callbackString);
						} else {
							retval = PurchaseTaskResult.create(-1009,
									"Internal server error");
						}
						break;

					case 0x009d:
						KLog.d(TAG,
								"This purchase signature was invalid("
										+ processCode + "):");
						final String callbackStringInValidSignature = response
								.optString("callback", "");
						if (!TextUtils.isEmpty(callbackStringInValidSignature)) {
							retval = PurchaseTaskResult.create(-1015,
									callbackStringInValidSignature);
						} else {
							retval = PurchaseTaskResult.create(-1010,
									"Signature error");
						}
						break;

					case 0x009e:
						KLog.i(TAG,
								"This purchase data was already processed.");
						final String callbackStringAlreadyProcessed = response.optString("callback", "");
						if (!TextUtils.isEmpty(callbackStringAlreadyProcessed)) {
							retval = PurchaseTaskResult.create(-1015, callbackStringAlreadyProcessed);
						} else {
							// -3 maps to onAlreadyProcessed. This branch does not call consume, so
							// the saved order and Amazon's fulfillment state are left as they are.
							retval = PurchaseTaskResult.create(-3, "Complete success(Already processed).");
						}
						break;

					default:
						final String callbackStringUnknown = response
								.optString("callback", "");
						if (!TextUtils.isEmpty(callbackStringUnknown)) {
							retval = PurchaseTaskResult.create(-1015,
									callbackStringUnknown);
						} else {
							KLog.d(TAG, "Unknown purchase api response("
									+ processCode + "):" + response.toString());
							retval = PurchaseTaskResult.create(-1013,
									"Bad Response");
						}
						break;
					}
					onPostExecute(retval, receipt, orderModel, isOld);
				} else {
					PurchaseTaskResult retval = PurchaseTaskResult
							.create(-1013, "Bad Response");
					onPostExecute(retval, receipt, orderModel, isOld);
				}
			}
		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure becomes -1008. onPostExecute then shows a retry dialog for
				// the live purchase or marks an old receipt failed.
				if (!isOld) {
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}
				}
				onPostExecute(PurchaseTaskResult.create(-1008,
						"Network error when sending request"), receipt,
						orderModel, isOld);
				error.printStackTrace();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("baseString", orderModel.getReceipt());
		params.put("signature", orderModel.getUid());

		RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());

		MultipartRequest jsonRequest = new MultipartRequest(model.toUrl(),
				jsonObjectListener, errorListener, null, params);

		mQueue.add(jsonRequest);

		mQueue.start();

	}

	/**
	 * Server errors (-1009, -1010, -1013) and network errors (-1008) on an old receipt delete its
	 * saved order and report UNAVAILABLE before the result is passed on. For the live purchase
	 * they open a retry dialog instead. Every other code, including -1015, goes straight to
	 * onPurchaseFinished.
	 */
	protected void onPostExecute(PurchaseTaskResult result,
			final Receipt receipt, final AmazonOrderModel orderModel, boolean isOld) {
		switch (result.response) {
		case -1009:
		case -1010:
		case -1013:
			if (isOld) {
				failed(receipt, orderModel, true);
				onPurchaseFinished(result.response, result.message, isOld);
			} else {
				onPurchaseError(result, receipt, orderModel);
			}
			break;

		case -1008:
			if (isOld) {
				failed(receipt, orderModel, true);
				onPurchaseFinished(result.response, result.message, isOld);
			} else {
				onNetworkError(result, receipt, orderModel);
			}
			break;

		default:
			onPurchaseFinished(result.response, result.message, isOld);
			break;
		}
	}

	/**
	 * Delivers to the pending callback saved by purchaseItem.
	 */
	public void onPurchaseFinished(int response, String message, boolean isKeepLocal) {
		onPurchaseFinished(response, message, null, isKeepLocal);
	}

	/**
	 * Maps a result code to one callback method, then clears the pending callback and the billing
	 * flag. If no callback is pending, it only logs a warning, and the flag stays as it was.
	 */
	private void onPurchaseFinished(int response, String message,
			OnPurchaseComplete purchaseComplete, boolean isKeepLocal) {
		if (purchaseComplete == null) {
			purchaseComplete = mOnPurchaseComplete;
		}
		KLog.d(TAG, "onPurchaseFinished: " + response + ", " + message);
		if (purchaseComplete == null) {
			KLog.w(TAG, "onPurchaseFinished callback listener is null.");
		} else {
			switch (response) {
			case -1015:
				purchaseComplete.onRedirect(response, message, isKeepLocal);
				break;
			case 0:
			case -1:
				// message must not be null here. A success message without the "orderid:" prefix
				// must parse as a long, or Long.valueOf throws NumberFormatException.
				if (message.startsWith("orderid:")) {
					purchaseComplete.onSuccess(response, message.substring("orderid:".length()), isKeepLocal);
				} else {
					purchaseComplete.onSuccess(response,Long.valueOf(message), isKeepLocal);
				}
				break;
			case 1:
				// cancel
				purchaseComplete.onCancel(response, message, isKeepLocal);
				break;
			case -2:
				// already owned
				purchaseComplete.onAlreadyProcessed(response, message, isKeepLocal);
				break;
			case -4: case -3:
				// already processed
				purchaseComplete.onAlreadyProcessed(response, message, isKeepLocal);
				break;
			case -1012:
				purchaseComplete.onError(response, message, isKeepLocal);
				break;
			default:
				purchaseComplete.onError(response, message, isKeepLocal);
				break;
			}

			// Cleared after one delivery, so results that arrive later for older receipts reach no
			// callback.
			mOnPurchaseComplete = null;
			mIsBilling = false;
		}
	}

	/**
	 * OK reports the failed result as a live one. Retry sends the same receipt for confirmation
	 * again as a live purchase, which may open this dialog again.
	 */
	private void onPurchaseError(final PurchaseTaskResult result,
			final Receipt receipt, final AmazonOrderModel orderModel) {
		String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
    	String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
    	String text = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_error");
    	
    	try {
			CommonDialog dialog = new CommonDialog(activity, button1, button2, text, true) {
				
				@Override
				public void onFirst() {
					
					onPurchaseFinished(result.response, result.message, false);
				}

				@Override
				public void onSecond() {
					KLog.d(TAG, "re-launching coin purchase flow.");
					launchCoinPurchaseFlow(receipt, orderModel, false);
				}
			};
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same choice as onPurchaseError, with network-error text. Retry repeats the whole
	 * confirmation request.
	 */
	private void onNetworkError(final PurchaseTaskResult result,
			final Receipt receipt, final AmazonOrderModel orderModel) {
		String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
    	String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
    	String text = KNPlatformResource.getInstance().getString(activity, "k9_iab_network_error");
    	
    	try {
			CommonDialog dialog = new CommonDialog(activity, button1, button2,
					text, true) {

				@Override
				public void onFirst() {
					onPurchaseFinished(result.response, result.message, false);
				}

				@Override
				public void onSecond() {
					KLog.d(TAG, "re-launching coin purchase flow.");
					launchCoinPurchaseFlow(receipt, orderModel, false);
				}
			};

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the saved order and tells Amazon the receipt was fulfilled. It is called only after
	 * the server accepts the purchase.
	 */
	private void consume(final Receipt receipt, AmazonOrderModel orderModel) {
		storage.delete(orderModel.getOrderId());
		PurchasingService.notifyFulfillment(receipt.getReceiptId(),FulfillmentResult.FULFILLED);
	}

	/**
	 * Tells Amazon the receipt is UNAVAILABLE. The saved order is deleted only when the flag is
	 * true, which needs a non-null orderModel; callers with null always pass false.
	 */
	private void failed(final Receipt receipt, final AmazonOrderModel orderModel, boolean isRemovedFromLocal) {
		if (isRemovedFromLocal) {
			storage.delete(orderModel.getOrderId());
		}
		PurchasingService.notifyFulfillment(receipt.getReceiptId(),FulfillmentResult.UNAVAILABLE);
	}

}
