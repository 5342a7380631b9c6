/*
 * Runs a Play Store in-app billing (API 3) purchase and then confirms the signed receipt with the
 * platform server over Volley, reporting the outcome through OnPurchaseComplete. A host binds the
 * billing service with bindBillingService (or setCurrentActivity) and calls purchaseItem.
 * _purchaseItem first looks for an unconsumed receipt to resend and otherwise launches the store's
 * buy intent. The host must pass the activity result to handleActivityResult, which parses a
 * Receipt and hands it to launchCoinPurchaseFlow; the server reply is mapped to a
 * PurchaseTaskResult, the item is consumed, and onPostExecute either shows a retry dialog or calls
 * onPurchaseFinished. All steps share the singleton's activity, handler, current order id,
 * callback and the mIsBilling and mIsResend flags.
 */
package com.ixnovio.platform.iab.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryDeleteRequestModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IABV3Helper
{
	private static final String TAG = "IABV3Helper";
	/**
	 * Request code passed to startIntentSenderForResult for the buy intent. handleActivityResult
	 * never compares requestCode, so the host activity must forward only results carrying this
	 * code.
	 */
	public static int REQUEST_CODE = 9990;
	/**
	 * Created lazily by getInstance and then shared, so every field below is state shared by all
	 * callers.
	 */
	private static IABV3Helper mIABV3Helper;

	/**
	 * Written only in onServiceConnected from isBillingSupported; it stays at its previous value
	 * (false at start) until a connection reports support.
	 */
	private boolean mIsBillingSupported = false;
	/**
	 * Set just before the buy intent is launched and cleared by onPurchaseFinished; while it is
	 * true, _purchaseItem shows the not-available dialog instead of starting a second purchase.
	 */
	private boolean mIsBilling = false;

	/**
	 * Set when the service connects and cleared when it disconnects; while it is null,
	 * purchaseItem defers the purchase through listener.
	 */
	private IInAppBillingService mBillingService;
	private ServiceConnection mBillingServiceConnection;

	/**
	 * Callback of the flow in progress. onPurchaseFinished uses it when no explicit callback is
	 * passed and nulls it after reporting, so a later result with no callback is only logged.
	 */
	private OnPurchaseComplete mOnPurchaseComplete;

	/**
	 * True while a leftover receipt from getPurchases is being resent. In that mode every server
	 * reply consumes the item, and the error dialogs are built with false as their last argument
	 * and no retry handler.
	 */
	private boolean mIsResend = false;

	/**
	 * Activity and handler from the latest purchaseItem call; the activity serves dialogs,
	 * preferences, the package name and the Volley context, and the handler receives 11 before a
	 * server request and 12 once it answers or fails.
	 */
	private Activity activity;
	private Handler handler;
	/**
	 * Order id of the purchase in progress, stored by _purchaseItem; the cancel and delete
	 * requests read it.
	 */
	private String currentOrderId;
	/**
	 * Created from the first activity passed to purchaseItem; holds order ids whose delete request
	 * did not succeed so that sendDeleteRequest can send them again.
	 */
	private IABV3DBStorage storage;

	/**
	 * Pending purchase that onServiceConnected runs once and then clears; a second purchaseItem
	 * before the connection arrives replaces it.
	 */
	private IABConnetServiceListener listener;

	private IABV3Helper()
	{

	}

	/**
	 * Lazily creates the single instance; there is no locking, so first use is expected on one
	 * thread.
	 */
	public static IABV3Helper getInstance()
	{
		if(null == mIABV3Helper)
		{
			mIABV3Helper = new IABV3Helper();
		}
		return mIABV3Helper;
	}

	/**
	 * Entry point for a purchase. It records the activity and handler, resets resend mode and, if
	 * the billing service is not connected yet, stores a listener that runs _purchaseItem from
	 * onServiceConnected; an IABV3Exception on that deferred path is only printed, not reported to
	 * onComplete. When the service is already connected, the purchase starts at once and
	 * exceptions reach the caller.
	 */
	public void purchaseItem(Activity activity, Handler _handler, final String orderId, final String productId,
							 final OnPurchaseComplete onComplete) throws IABV3Exception
	{
		if(storage == null)
		{
			storage = new IABV3DBStorage(activity);
		}

		this.activity = activity;
		this.handler = _handler;

		mIsResend = false;

		if(mBillingService == null)
		{
			this.listener = new IABConnetServiceListener(){
				@Override
				public void notifyPurchase() {
					try {
						_purchaseItem(orderId, productId, onComplete);
					} catch (IABV3Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		else{
			this._purchaseItem(orderId, productId, onComplete);
		}
	}


	private interface IABConnetServiceListener
	{
		void notifyPurchase();
	}


	/**
	 * Order matters: a leftover receipt is handled first and ends this call, the busy and support
	 * checks come next, and only then is the buy intent launched with the order id as developer
	 * payload. That payload comes back in Receipt.developerPayload and becomes the order id that
	 * launchCoinPurchaseFlow sends to the server.
	 */
	private void _purchaseItem(String orderId, String productId, OnPurchaseComplete onComplete) throws IABV3Exception
	{
		this.currentOrderId = orderId;

		// fetch orphened Receipt and try to send to server.
		boolean lauchConsumeFlow = checkOrphenedReceipt(onComplete);
		if(lauchConsumeFlow)
		{
			return;
		}

		if(mIsBilling || !mIsBillingSupported)
		{
			showDialogCannotPurchaseItem(onComplete);
			return;
		}

		mOnPurchaseComplete = onComplete;
		mIsBilling = true;

		String developerPayload = makeDeveloperPayload(orderId);
		launchIabPurchaseFlow(productId, developerPayload);
	}


	/**
	 * Returns true when the caller must not start a new purchase. It installs onComplete as the
	 * current callback, resends queued delete requests, shows the not-available dialog when
	 * billing is unsupported, and otherwise looks for unconsumed receipts unless a purchase is
	 * already running. When mIsBilling is true it returns false, and _purchaseItem then shows the
	 * not-available dialog itself.
	 */
	public boolean checkOrphenedReceipt(OnPurchaseComplete onComplete)
	{
		boolean lauchConsumeFlow = false;
		mOnPurchaseComplete = onComplete;

		sendDeleteRequest();

		boolean cannotPurchase = false;
		if(!mIsBillingSupported)
		{
			showDialogCannotPurchaseItem(onComplete);
			cannotPurchase = true;
			lauchConsumeFlow = true;
		}

		if (!cannotPurchase && !mIsBilling)
		{
			lauchConsumeFlow = launchConsumeOwnItemFlow();
		}

		return lauchConsumeFlow;
	}

	/**
	 * Pressing OK reports -1012, which onPurchaseFinished routes to onError. If building or
	 * showing the dialog throws, the exception is printed and no callback is made.
	 */
	private void showDialogCannotPurchaseItem(final OnPurchaseComplete onComplete)
	{
		try
		{
			String first = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
			String msg = KNPlatformResource.getInstance().getString(activity, "k9_iab_not_available");
			CommonDialog dialog = new CommonDialog(activity, first, "", msg, false)
			{
				@Override
				public void onFirst()
				{
					KLog.w(TAG, "BillingService is not supported in this console.");
					IABV3Helper.this.onPurchaseFinished(-1012, null);
				}
			};
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 로케이션 :: 결제진행중일때
	 * 기능 :: 미완료 영수증 처리하기. 미완료 영수증이 발견되면 재전송 확인 팝업을 띄운다.
	 */
	private boolean launchConsumeOwnItemFlow()
	{
		// Returns true when it has taken over the flow: a getPurchases failure is reported with
		// its code, and a found receipt starts the resend path. Only the first receipt is handled;
		// any others stay owned until a later purchase finds them. The new order in currentOrderId
		// is deleted on the server, since this call will not buy it.
		KLog.d(TAG, "launching Consume unconsumed item flow");

		List<Receipt> receipts = null;
		try
		{
			receipts = getPurchases();
		}
		catch (IABV3Exception e)
		{
			KLog.d(TAG, e.message + "\nDesc: " + getResponseDesc(e.response), e);
			onPurchaseFinished(e.response, e.message);
			return true;
		}

		if(receipts == null || receipts.isEmpty())
		{
			// 미완료 영수증 없음
			return false;
		}

		if(receipts.size() > 1)
		{
			KLog.w(TAG, "There are more than 1 unconsumed items...Processing the first one.");
		}

		Receipt receipt = receipts.get(0);

		showResendingConfirmationDialog(receipt);

		deleteCoinPurchaseFlow(currentOrderId);


		return true;
	}

	private void showResendingConfirmationDialog(final Receipt receipt)
	{
		// Set before the dialog so that the server reply handling and error dialogs run in resend
		// mode. Only the first button is overridden here; it sends the leftover receipt to the
		// server, and if the dialog cannot be shown the receipt is sent at once.
		mIsResend = true;

		String first = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		String second = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String msg = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_unfinished");

		try
		{
			CommonDialog dialog = new CommonDialog(activity, first, second, msg, false)
			{
				@Override
				public void onFirst()
				{
					launchCoinPurchaseFlow(receipt);
				}
			};
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			launchCoinPurchaseFlow(receipt);
		}
	}

	private List<Receipt> getPurchases() throws IABV3Exception
	{
		// Pages through all owned "inapp" items: each call passes the previous continuation token,
		// and the loop ends when the service returns an empty or missing token.
		ArrayList<Receipt> receipts = new ArrayList<Receipt>();

		String continueToken = null;
		do
		{
			KLog.d(TAG, "Calling getPurchases with continuation token: " + continueToken);
			Bundle ownedItems;
			try
			{
				Activity contextActivity = activity;
				ownedItems = mBillingService.getPurchases(3, contextActivity.getPackageName(), "inapp", continueToken);
			}
			catch (RemoteException e)
			{
				KLog.d(TAG, "Remote error on getPurchases().", e);
				// Remote failures become IABV3Exception -1001, which launchConsumeOwnItemFlow
				// reports through onPurchaseFinished.
				throw new IABV3Exception(-1001, "Remote exception while consuming.");
			}

			int response = getResponseCodeFromBundle(ownedItems);
			KLog.d(TAG, "Owned items response: " + String.valueOf(response));
			if(response != 0)
			{
				KLog.w(TAG, "getPurchases() failed: " + getResponseDesc(response));
				throw new IABV3Exception(response, "getPurchases() failed.");
			}
			// All three lists are required; a missing one is reported as -1002.
			if(!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems
				.containsKey("INAPP_DATA_SIGNATURE_LIST"))
			{
				KLog.d(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
				throw new IABV3Exception(-1002, "Corrupted response received on getPurchases().");
			}

			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			KLog.d(TAG, Integer.valueOf(purchaseDataList.size()).toString());
			// The data and signature lists are parallel, so entry i of one belongs to entry i of
			// the other.
			for(int i = 0; i < purchaseDataList.size(); ++i)
			{
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);

				receipts.add(Receipt.create(purchaseData, signature));
				KLog.d(TAG, "Added unconsumed receipt: " + purchaseData);
			}

			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			KLog.d(TAG, "Continuation token: " + continueToken);
		} while(!TextUtils.isEmpty(continueToken));

		return receipts;
	}

	/**
	 * 기능 :: 구글스토어로 연결 가능한 상품이 있다면, 구글스토어에서 제공하는 결제팝업을 띄움
	 */
	private void launchIabPurchaseFlow(String productId, String developerPayload) throws IABV3Exception
	{
		// Asks the service for a buy intent (API 3, type "inapp") carrying the developer payload.
		// On success the pending intent is started for a result with REQUEST_CODE, so the outcome
		// reaches the host activity's onActivityResult and must be forwarded to
		// handleActivityResult.
		try
		{
			// make PendingIntent for InApp Billing Purchase.
			Bundle buyIntentBundle = mBillingService.getBuyIntent(3, activity.getPackageName(), productId, "inapp",
				developerPayload);
			KLog.i(TAG, productId);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			// A non-zero response ends the purchase with that code, which also clears mIsBilling.
			if(response != 0)
			{
				KLog.d(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
				onPurchaseFinished(response, getResponseDesc(response));
			}
			else
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
					REQUEST_CODE, new Intent(),
					Integer.valueOf(0).intValue(),
					Integer.valueOf(0).intValue(),
					Integer.valueOf(0).intValue());
			}
		}
		catch(IntentSender.SendIntentException e)
		{
			// A send failure is only logged; no callback is made and mIsBilling stays set.
			KLog.d(TAG, "SendIntentException while launching purchase flow", e);
		}
		catch(RemoteException e)
		{
			KLog.d(TAG, "RemoteException while launching purchase flow", e);
			// Remote failures are rethrown as -1001 to the caller of _purchaseItem.
			throw new IABV3Exception(-1001, "Remote exception while starting purchase flow");
		}
	}

	/**
	 * Public form used by the code here and by callers; it always reports to the stored callback.
	 */
	public void onPurchaseFinished(int response, String protectedKey)
	{
		onPurchaseFinished(response, protectedKey, null);
	}

	/**
	 * Maps a result code to one callback method and then clears the callback and mIsBilling. With
	 * no callback available it returns before clearing either one. For -1 and 0 the key must be
	 * non-null and either start with "orderid:" or parse as a long: "orderid:A12" gives
	 * onSuccess(code, "A12"), while "1500" gives onSuccess(code, 1500L); any other text makes
	 * Long.valueOf throw.
	 */
	private void onPurchaseFinished(int response, String protectedKey, OnPurchaseComplete callback)
	{
		if(callback == null)
		{
			callback = mOnPurchaseComplete;
		}

		KLog.d(TAG, "onPurchaseFinished: " + response + ", " + protectedKey);

		if(null == callback)
		{
			KLog.w(TAG, "onPurchaseFinished callback listener is null.");
			return;
		}

		switch(response)
		{
			case -1:
			case 0:
				if(protectedKey.startsWith("orderid:"))
				{
					callback.onSuccess(response, protectedKey.substring("orderid:".length()));
				}
				else
				{
					long coin = Long.valueOf(protectedKey).longValue();
					callback.onSuccess(response, coin);
				}
				break;
			case 1:
				callback.onCancel(response, protectedKey);
				break;
			// -1012, -4, -2 and any unlisted code all end in onError; only 1, -3 and -1015 have
			// their own callbacks.
			case -1012:
			case -4:
			case -2:
				callback.onError(response, protectedKey);
				break;
			case -3:
				callback.onAlreadyProcessed(response, protectedKey);
				break;
			case -1015:
				callback.onRedirect(response, protectedKey);
				break;
			default:
				callback.onError(response, protectedKey);
		}

		mOnPurchaseComplete = null;
		mIsBilling = false;
	}

	/**
	 * The payload is the order id unchanged, so the server request can read it back from the
	 * receipt.
	 */
	private String makeDeveloperPayload(String orderId)
	{
		return orderId;
	}


	/**
	 * Moves the binding from the previous host activity to the new one; both must be non-null
	 * because unbind and bind call into them.
	 */
	public static void setCurrentActivity(Activity prevA, Activity newA)
	{
		IABV3Helper.getInstance().reBindBillingService(prevA, newA);
	}

	private void reBindBillingService(Context prevContext, Context newContext)
	{
		unbindBillingService(prevContext);
		bindBillingService(newContext);
	}

	/**
	 * Does nothing when no connection is held. mBillingService is left as it is; only
	 * onServiceDisconnected clears it.
	 */
	public void unbindBillingService(Context context)
	{
		if(mBillingServiceConnection != null)
		{
			context.unbindService(mBillingServiceConnection);
			mBillingServiceConnection = null;
		}
	}

	/**
	 * The context must be an Activity, since the binding is posted to its UI thread through a
	 * cast. A live connection is only logged and is then replaced without being unbound. The bind
	 * uses the store's billing action, restricted to the store package, with flag 1
	 * (Context.BIND_AUTO_CREATE).
	 */
	public void bindBillingService(final Context context)
	{
		KLog.d(TAG, "GoogleInAppBillingV3Controller.bindBillingService()");
		if(mBillingServiceConnection != null)
		{
			KLog.d(TAG, "Billing serviceConnection instance is still alive!");
		}

		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mBillingServiceConnection = createBillingServiceConnection(context);

				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				context.bindService(serviceIntent, mBillingServiceConnection, 1);
			}
		});

	}


	/**
	 * The support check runs before the pending listener, because _purchaseItem reads
	 * mIsBillingSupported. If the check throws, the flag keeps its old value and the listener
	 * still runs.
	 */
	private ServiceConnection createBillingServiceConnection(final Context context)
	{
		return new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				KLog.d(TAG, "Billing service connected.");
				mBillingService = IInAppBillingService.Stub.asInterface(service);
				String packageName = context.getPackageName();

				try
				{
					int response = IABV3Helper.this.mBillingService.isBillingSupported(3, packageName, "inapp");
					if(response == 0)
					{
						KLog.i(TAG, "Google in-app billing(v3) is supported.");
						mIsBillingSupported = true;
					}
					else
					{
						KLog.w(TAG, "Google in-app billing(v3) is not supported in this terminal.");
						mIsBillingSupported = false;
					}
				}
				catch(RemoteException e)
				{
					KLog.d(TAG, "Cannot start checkBillingSupported.");
				}

				if(listener != null)
				{
					listener.notifyPurchase();
					listener = null;
				}
			}

			public void onServiceDisconnected(ComponentName name)
			{
				KLog.d(TAG, "Billing service disconnected.");
				mBillingService = null;
			}
		};
	}


	/**
	 * 로케이션 :: 자동결제창에서 결제 or 취소 했을 때
	 * 기능 :: 결제정보를 분석한 후, 서비스에 결제정보와 함께 결제 처리를 요청함
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
			// Translates the buy activity's result: null data gives -1002, RESULT_OK (-1) with
			// response 0 parses the receipt and sends it to the server, RESULT_OK with another
			// response reports that response, RESULT_CANCELED (0) reports the response and cancels
			// the order on the server, and any other result code gives -1006. It returns true in
			// every case, whatever the request code.
			if(data == null)
			{
				KLog.d(TAG, "Null data in IAB activity result.");
				onPurchaseFinished(-1002, "Null data in IAB result");
			}
			else
			{
				int responseCode = getResponseCodeFromIntent(data);
				if(resultCode == -1 && responseCode == 0)
				{
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

					Receipt receipt = Receipt.create(purchaseData, dataSignature);

					if(receipt == null)
					{
						KLog.d(TAG, "BUG: either signedData or signature is null.");
						KLog.d(TAG, "Extras: " + data.getExtras().toString());
						// Receipt.create returns null when data or signature is missing or the
						// JSON lacks a field; -1014 then ends in onError.
						onPurchaseFinished(-1014, "IAB returned null purchaseData or dataSignature");
					}
					else
					{
						// Success!
						KLog.d(TAG, "Successful receiving resultCode from purchase activity.");
						KLog.d(TAG, "Signed data: " + receipt.signedData);
						KLog.d(TAG, "Signature: " + receipt.signature);
						KLog.d(TAG, "Extras: " + data.getExtras());

						launchCoinPurchaseFlow(receipt);
					}
				}
				else if(resultCode == -1)
				{
					String resultMsg = "Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode);
					KLog.w(TAG, resultMsg);

					onPurchaseFinished(responseCode, "Problem purchashing item.");
				}
				else if(resultCode == 0)
				{
					String resultMsg = "Purchase canceled - Response: " + getResponseDesc(responseCode);
					KLog.d(TAG, resultMsg);

					onPurchaseFinished(responseCode, "Purchase canceled.");
					// The cancel request goes out after the callback has been cleared, so its
					// reply only reaches the log.
					cancelCoinPurchaseFlow();
				}
				else
				{
					String resultMsg = "Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResponseDesc(responseCode);
					KLog.d(TAG, resultMsg);

					onPurchaseFinished(-1006, "Unknown purchase response.");
				}
			}

		return true;
	}

	/**
	 * Sends an order-confirm request flagged as cancel for currentOrderId, using the user id and
	 * login token saved in preferences. It does nothing without a current order, and the reply or
	 * error is only logged.
	 */
	private void cancelCoinPurchaseFlow()
	{
		if(!TextUtils.isEmpty(currentOrderId))
		{
			KLog.d(TAG, "cancel order: " + currentOrderId);
			OrderComfirmRequestModel request = new OrderComfirmRequestModel();
			request.setBasicParams();

			String userId = PreferenceUtils.loadString(activity, "user_id", "");
			String loginToken = PreferenceUtils.loadString(activity, "login_token", "");

			request.setOrderId(currentOrderId);
			request.setCancel(true);
			request.setUserid(userId);
			request.setToken(loginToken);

			Response.ErrorListener errorListener = new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					error.printStackTrace();
				}
			};

			HashMap<String, String> params = new HashMap<String, String>();


			// A new queue is created for each request and started after the request is added.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());
			MultipartRequest myReq = new MultipartRequest(request.toUrl(),
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						KLog.d(TAG, response.toString());
					}
				}, errorListener, null, params);
			mQueue.add(myReq);

			mQueue.start();
		}
	}

	/**
	 * Resends a delete for each order id kept in storage. storage is null until the first
	 * purchaseItem call, and nothing is removed from it here.
	 */
	private void sendDeleteRequest()
	{
		if(storage != null)
		{
			List<String> list = storage.getValues();

			if(list == null || list.size() == 0)
			{
				return;
			}

			for(String value : list)
			{
				KLog.d(TAG, "delete order: "+ value);
				deleteCoinPurchaseFlow(value);
			}
		}
	}

	private void deleteCoinPurchaseFlow(final String orderid)
	{
		// The guard tests currentOrderId, not the orderid argument, so no delete is sent, queued
		// ones included, when no order is current.
		if(!TextUtils.isEmpty(currentOrderId))
		{
			KLog.d(TAG, "delete order: " + currentOrderId);
			RechargeHistoryDeleteRequestModel request = new RechargeHistoryDeleteRequestModel();
			request.setBasicParams();
			request.setOrderId(orderid);
			request.setToken(VariableManager.getInstance().getToken());
			request.setUid(VariableManager.getInstance().getUserId());

			Response.ErrorListener errorListener = new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					error.printStackTrace();
				}
			};

			RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());

			// Volley method 0 is GET; the null body means all parameters travel in the URL built
			// by the request model.
			JsonObjectRequest req = new JsonObjectRequest(0, request.toUrl(), (JSONObject) null,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					KLog.d(TAG, response.toString());

					// Only error 0 counts as done. Any other code, 1 to 19 included, saves the
					// order id under key 1 for another attempt by sendDeleteRequest; a network
					// error is only printed and saves nothing.
					int errorCode = response.optInt("error");

					if(errorCode > 0 && errorCode < 20)
					{
						if(storage != null)
						{
							storage.save(1, orderid);
						}
					}
					else if(errorCode == 0)
					{
					}
					else
					{
						// 나머지 모든 상황은 다음기회에 delete해야함으로 DB에 저장해둔다.
						if(storage != null)
						{
							storage.save(1, orderid);
						}
					}
				}
			}, errorListener);

			mQueue.add(req);

			mQueue.start();
		}
	}


	/**
	 * 로케이션 :: 구매 성공 후 구매 승인을 하기 위하여 서버에 Receipt를 전달할 때
	 */
	private void launchCoinPurchaseFlow(final Receipt receipt)
	{
		// Sends the signed purchase data and signature to the server to confirm the order named by
		// the receipt's developer payload, together with device fields and the saved user id and
		// token. The listener turns the reply into a PurchaseTaskResult and passes it to
		// onPostExecute, which decides between a retry dialog and the final callback.
		KLog.d(TAG, "launching MobaCoin purchase flow: " + receipt.signedData + " : " + receipt.signature);

		OrderComfirmRequestModel request = new OrderComfirmRequestModel();

		request.setImei(KNPlatform.getInstance().getDeviceId());
		request.setImsi(KNPlatform.getInstance().getIMSI());
		request.setAndroidId(KNPlatform.getInstance().getAndroidId());
		request.setMac(KNPlatform.getInstance().getMacAddress());
		request.setOsVer(KNPlatform.getInstance().getOsver());
		request.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		request.setAppid(KNPlatform.getInstance().getAppId());
		request.setChcode(KNPlatform.getInstance().getChcode());
		request.setDeviceid(KNPlatform.getInstance().getDeviceId());
		request.setDevicename(KNPlatform.getInstance().getDeviceName());

		request.setOrderId(receipt.developerPayload);

		String userId = PreferenceUtils.loadString(activity, "user_id", "");
		String loginToken = PreferenceUtils.loadString(activity, "login_token", "");

		request.setUserid(userId);
		request.setToken(loginToken);

		// 11 goes out before the request and 12 once it answers or fails, so the handler can show
		// and hide progress.
		handler.sendEmptyMessage(11);

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// In resend mode the leftover item is consumed even when the network fails, so it
				// is not found again on the next purchase.
				if(mIsResend)
				{
					consumeAndRetry(receipt);
				}

				handler.sendEmptyMessage(12);
				// -1008 sends onPostExecute to the network-error dialog.
				onPostExecute(PurchaseTaskResult.create(-1008, "Network error when sending request"), receipt);

				error.printStackTrace();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("baseString", receipt.signedData);
		params.put("signature", receipt.signature);

		RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());
		MultipartRequest myReq = new MultipartRequest(request.toUrl(),
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					PurchaseTaskResult result;
					JSONObject retval = response;

					handler.sendEmptyMessage(12);

					KLog.d(TAG, retval.toString());

					// A reply without "error" becomes -1013. A non-numeric "error" value reads as
					// 500 and takes the default branch.
					if(retval.has("error"))
					{
						int errorCode = retval.optInt("error", 500);
						switch(errorCode)
						{
							case 0:
								KLog.i(TAG, "This purchase data was processed successfully.");
								// The key follows the format onPurchaseFinished parses: the
								// balance as digits, such as "1500", or "orderid:" plus the
								// third-party order id.
								String key;
								if(retval.has("balance"))
								{
									long balance = retval.optLong("balance");
									key = String.valueOf(balance);
								}
								else
								{
									key = "orderid:" + retval.optString("3rd_orderid");
								}

                                // Only in production mode is the payment reported to the
                                // advertising managers.
                                if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                    Intent data = new Intent();
                                    Bundle parameters = new Bundle();
                                    HashMap<String, Object> params = new HashMap<>();

                                    params.put("userid", VariableManager.getInstance().getUserId());
                                    params.put("orderid", retval.optString("orderid"));
                                    // The amount is scaled by 100 into params and scaled back for
                                    // the bundle: currency 2.5 is stored as 250.0 and its text
                                    // "250.0" is parsed and divided by 100 to 2.5.
                                    params.put("amount", retval.optDouble("currency") * 100.0);

                                    parameters.putString("userid", VariableManager.getInstance().getUserId());
                                    parameters.putString("orderid", retval.optString("orderid"));
                                    parameters.putDouble("amount", Float.parseFloat(params.get("amount").toString()) / 100.0);

                                    String currency = null;

                                    // Regions other than these five leave currency null in both
                                    // maps.
                                    if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
                                        currency = "USD";
                                    } else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.CN) {
                                        currency = "CNY";
                                    } else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.TC) {
                                        currency = "TWD";
                                    } else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.JP) {
                                        currency = "JPY";
                                    } else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.KR) {
                                        currency = "KRW";
                                    }

                                    params.put("currency", currency);
                                    parameters.putString("currency", currency);

                                    Kick9AdvertiseManager.getInstance().onPay(params);
                                    Kick9InMobiManager.getInstance().onPay(data, parameters);

                                }

								//강제 컨슘
								if(consumeAndRetry(receipt))
								{
									// The item is consumed before success is reported. -1 with the
									// key ends in onSuccess; if consuming fails, code 6 with the
									// network-error message falls through to onError and the item
									// stays owned.
									result = PurchaseTaskResult.create(-1, key);
								}
								else
								{
									result = PurchaseTaskResult.create(6, KNPlatformResource.getInstance().getString(activity, "k9_iab_network_error"));
								}
								break;
							// 157 means the signature was rejected. A non-empty "callback" URL
							// turns any of the error codes into -1015 (onRedirect); otherwise
							// -1010 leads to the retry dialog.
							case 157:
								if(mIsResend)
								{
									consumeAndRetry(receipt);
								}

								KLog.d(TAG, "This purchase signature was invalid(" + errorCode + "):" + receipt.signedData);

								String callbackURL = retval.optString("callback", "");
								if(!TextUtils.isEmpty(callbackURL))
								{
									result = PurchaseTaskResult.create(-1015, callbackURL);
								}
								else
								{
									result = PurchaseTaskResult.create(-1010, "Signature error");
								}
								break;
							// 156 is a server failure; without a callback URL it becomes -1009 and
							// the retry dialog.
							case 156:
								if(mIsResend)
								{
									consumeAndRetry(receipt);
								}

								KLog.d(TAG, "This purchase request was failed(" + errorCode + "):" + receipt.signedData);

								callbackURL = retval.optString("callback", "");
								if(!TextUtils.isEmpty(callbackURL))
								{
									result = PurchaseTaskResult.create(-1015, callbackURL);
								}
								else
								{
									result = PurchaseTaskResult.create(-1009, "Internal server error");
								}
								break;
							// 158 means the order was already processed. The item is consumed so
							// it can be bought again: -3 ends in onAlreadyProcessed, and a failed
							// consume gives -2 and onError.
							case 158:
								if(mIsResend)
								{
									consumeAndRetry(receipt);
								}

								KLog.i(TAG, "This purchase data was already processed.");
								callbackURL = retval.optString("callback", "");
								if(!TextUtils.isEmpty(callbackURL))
								{
									result = PurchaseTaskResult.create(-1015, callbackURL);
								}
								else if(consumeAndRetry(receipt))
								{
									result = PurchaseTaskResult.create(-3, "");
								}
								else
								{
									result = PurchaseTaskResult.create(-2, KNPlatformResource.getInstance()
										.getString(activity, "k9_iab_network_error"));
								}
								break;
							// Any other server code becomes -1013 unless a callback URL is
							// present.
							default:
								if(mIsResend)
								{
									consumeAndRetry(receipt);
								}

								callbackURL = retval.optString("callback", "");
								if(!TextUtils.isEmpty(callbackURL))
								{
									result = PurchaseTaskResult.create(-1015, callbackURL);
								}
								else
								{
									KLog.d(TAG, "Unknown purchase api response(" + errorCode + "):" + retval.toString());
									result = PurchaseTaskResult.create(-1013, "Bad Response");
								}
						}
					}
					else
					{
						if(mIsResend)
						{
							consumeAndRetry(receipt);
						}

						result = PurchaseTaskResult.create(-1013, "Bad Response");
					}
					// Every branch above assigns result before this call.
					onPostExecute(result, receipt);
				}
			}, errorListener, null, params);
		mQueue.add(myReq);

		mQueue.start();
	}

	/**
	 * -1008 opens the network-error dialog, and -1009, -1010 and -1013 open the purchase-error
	 * dialog; every other code goes straight to onPurchaseFinished.
	 */
	protected void onPostExecute(PurchaseTaskResult result, Receipt receipt)
	{
		switch(result.response)
		{
			case -1008:
				onNetworkError(result, receipt);
				break;
			case -1009:
				onPurchaseError(result, receipt);
				break;
			case -1010:
				onPurchaseError(result, receipt);
				break;
			case -1013:
				onPurchaseError(result, receipt);
				break;
			default:
				onPurchaseFinished(result.response, result.message);
		}
	}

	/**
	 * In resend mode the dialog offers only OK, which reports the code; in a normal purchase the
	 * second button sends the same receipt to the server again. Codes -1009, -1010 and -1013 all
	 * end in onError when reported.
	 */
	private void onPurchaseError(final PurchaseTaskResult result, final Receipt receipt)
	{
		String first = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		String second = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String msg = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_error");
		if(mIsResend)
		{
			try
			{
				CommonDialog dialog = new CommonDialog(activity, first, second, msg, false)
				{
					@Override
					public void onFirst()
					{
						onPurchaseFinished(result.response, result.message);
					}
				};
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				CommonDialog dialog = new CommonDialog(activity, first, second, msg, true)
				{
					@Override
					public void onFirst()
					{
						onPurchaseFinished(result.response, result.message);
					}

					@Override
					public void onSecond()
					{
						KLog.d(TAG, "re-launching coin purchase flow.");
						launchCoinPurchaseFlow(receipt);
					}
				};
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same layout as onPurchaseError, with the network-error message; the reported -1008 ends in
	 * onError.
	 */
	private void onNetworkError(final PurchaseTaskResult result, final Receipt receipt)
	{
		String first = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		String second = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String msg = KNPlatformResource.getInstance().getString(activity, "k9_iab_network_error");
		if(mIsResend)
		{
			try
			{
				CommonDialog dialog = new CommonDialog(activity, first, second, msg, false)
				{
					@Override
					public void onFirst()
					{
						onPurchaseFinished(result.response, result.message);
					}
				};
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				CommonDialog dialog = new CommonDialog(activity, first, second, msg, true)
				{
					@Override
					public void onFirst()
					{
						onPurchaseFinished(result.response, result.message);
					}

					@Override
					public void onSecond()
					{
						KLog.d(TAG, "re-launching coin purchase flow.");
						launchCoinPurchaseFlow(receipt);
					}
				};
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns true when the purchase was consumed; a failure is logged and reported only as false.
	 */
	private boolean consumeAndRetry(Receipt receipt)
	{
		// With one chance the loop makes a single attempt; the count is the only thing to change
		// for more retries.
		final int CONSUMING_CHANCE_NUM = 1;

		for(int i = 0; i < CONSUMING_CHANCE_NUM; ++i)
		{
			try
			{
				consume(receipt);
				return true;
			}
			catch(IABV3Exception e)
			{
				KLog.d(TAG, i + ": " + e.message, e);
			}
		}
		return false;
	}


	/**
	 * Consuming by purchase token removes the item from the owned list, so getPurchases does not
	 * return it again and it can be bought again. A non-zero response is thrown with that code;
	 * remote failures become -1001.
	 */
	private void consume(Receipt receipt) throws IABV3Exception
	{
		String consumingProduct = receipt.productId + "(" + receipt.purchaseToken + ")";
		try
		{
			KLog.d(TAG, "Consuming " + consumingProduct);
			String purchaseToken = receipt.purchaseToken;

			Activity contextActivity = activity;
			int response = mBillingService.consumePurchase(3, contextActivity.getPackageName(), purchaseToken);
			if(response != 0)
			{
				KLog.d(TAG, "Error consuming " + consumingProduct + ". " + getResponseDesc(response));
				throw new IABV3Exception(response, "Error consuming " + consumingProduct);
			}
			KLog.d(TAG, "Successfully consumed " + consumingProduct);
		}
		catch(RemoteException e)
		{
			KLog.d(TAG, "Remote error on consuming " + consumingProduct, e);
			throw new IABV3Exception(-1001, "Remote exception while consuming.");
		}
	}


	/**
	 * A missing RESPONSE_CODE counts as 0 (OK). Integer and Long values are both accepted; any
	 * other type throws an unchecked RuntimeException that passes through every caller.
	 */
	int getResponseCodeFromBundle(Bundle extras)
	{
		Object CODE = extras.get("RESPONSE_CODE");
		int result;
		if(CODE == null)
		{
			KLog.d(TAG, "Bundle with null response code, assuming OK (known issue)");
			result = 0;
		}
		else if(CODE instanceof Integer)
		{
			result = ((Integer)CODE).intValue();
		}
		else
		{
			if(!(CODE instanceof Long))
			{
				KLog.d(TAG, "Unexpected type for bundle response code.");
				KLog.d(TAG, CODE.getClass().getName());
				throw new RuntimeException("Unexpected type for bundle response code: " + CODE.getClass().getName());
			}

			result = ((Long)CODE).intValue();
		}
		return result;
	}


	/**
	 * Same rules as getResponseCodeFromBundle, read from the intent's extras.
	 */
	private int getResponseCodeFromIntent(Intent intent)
	{
		int result;
		Object CODE = intent.getExtras().get("RESPONSE_CODE");
		if(CODE == null)
		{
			KLog.d(TAG, "Intent with no response code, assuming OK (known issue)");
			result = 0;
		}
		else
		{
			if(CODE instanceof Integer)
			{
				result = ((Integer)CODE).intValue();
			}
			else
			{
				if(!(CODE instanceof Long))
				{
					KLog.d(TAG, "Unexpected type for intent response code.");
					KLog.d(TAG, CODE.getClass().getName());
					throw new RuntimeException("Unexpected type for intent response code: " + CODE.getClass().getName());
				}
				result = ((Long)CODE).intValue();
			}
		}
		return result;
	}


	/**
	 * Codes at or below -1000 index the helper table by -1000 - code, so -1003 gives index 3,
	 * "-1003:Purchase signature verification failed", and -1011 is past its 11 entries, giving
	 * "-1011:Unknown IAB Helper Error". Other codes index the store table directly, so 7 gives
	 * "7:Item Already Owned" and -1 gives "-1:Unknown".
	 */
	public static String getResponseDesc(int code)
	{
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" + "3:Billing Unavailable/4:Item unavailable/" + "5:Developer Error/6:Error/7:Item "
			+ "Already Owned/8:Item not owned").split("/");

		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" + "-1002:Bad response received/" + "-1003:Purchase signature verification "
			+ "failed/-1004:Send intent failed/" + "-1005:User cancelled/-1006:Unknown purchase response/" + "-1007:Missing token/-1008:Unknown error/"
			+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

		String desc;
		if(code <= -1000)
		{
			int index = -1000 - code;
			if(index < 0 || index >= iabhelper_msgs.length)
			{
				desc = code + ":Unknown IAB Helper Error";
			}
			else
			{
				desc = iabhelper_msgs[index];
			}
		}
		else
		{
			if(code < 0 || code >= iab_msgs.length)
			{
				desc = code + ":Unknown";
			}
			else
			{
				desc = iab_msgs[code];
			}
		}
		return desc;
	}

	/**
	 * onPurchaseFinished calls exactly one of these per reported result; onRedirect receives the
	 * callback URL the server returned with code -1015.
	 */
	public interface OnPurchaseComplete
	{
		/**
		 * 서버에서 결제가 성공적으로 처리되어 잔액을 받은 경우
		 */
		void onSuccess(int response, long balances);

		/**
		 * 서버로부터 정상적인 응답을 받은 경우.
		 */
		void onSuccess(int response, String orderId);

		/**
		 * 구글스토어에서 정상적인 영수증을 수신했지만, 서버에서 이미 처리된 거래로 체크되서 응답받은 경우
		 */
		void onAlreadyProcessed(int response, String message);

		/**
		 * 유저가 결제를 취소한 경우
		 */
		void onCancel(int response, String message);

		/**
		 * 결제 과정중에서 문제가 발생한 경우
		 */
		void onError(int response, String message);

		void onRedirect(int response, String message);
	}

	/**
	 * Pairs a result code with its message. On success the message is the key that
	 * onPurchaseFinished parses into a balance or an order id.
	 */
	public static class PurchaseTaskResult
	{
		public int response;
		public String message;

		public static PurchaseTaskResult create(int res, String mes)
		{
			PurchaseTaskResult ret = new PurchaseTaskResult();
			ret.response = res;
			ret.message = mes;

			return ret;
		}
	}

	/**
	 * Holds the store's signed purchase JSON and its signature, plus the fields parsed from that
	 * JSON by create.
	 */
	public static class Receipt
	{
		public String signedData;
		public String signature;

		// Decoded values
		public String orderId;
		public String packageName;
		public String productId;
		public long purchaseTime;
		public int purchaseState;
		public String developerPayload;
		public String purchaseToken;

		public Receipt()
		{
			signedData = null;
			signature = null;
		}

		/**
		 * Returns null when either argument is null or when the JSON cannot be parsed or lacks one
		 * of the seven fields. Any other Throwable is only logged, and the partly filled receipt
		 * is returned.
		 */
		public static Receipt create(String _signedData, String _signature)
		{
			Receipt receipt = null;

			if((_signedData == null) || (_signature == null))
			{
				KLog.w(TAG, "Invalid receipt data found.");
			}
			else
			{
				try
				{
					receipt = new Receipt();
					receipt.signedData = _signedData;
					receipt.signature = _signature;
					JSONObject json = new JSONObject(receipt.signedData);
					receipt.orderId = json.getString("orderId");
					receipt.packageName = json.getString("packageName");
					receipt.productId = json.getString("productId");
					receipt.purchaseTime = json.getLong("purchaseTime");
					receipt.purchaseState = json.getInt("purchaseState");
					receipt.developerPayload = json.getString("developerPayload");
					receipt.purchaseToken = json.getString("purchaseToken");
				}
				catch(JSONException e)
				{
					KLog.d(TAG, "Invalid receipt data found.", e);
					KLog.d(TAG, "SignedData :" + ((_signedData == null) ? "null" : _signedData));
					KLog.d(TAG, "Signature  :" + ((_signature == null) ? "null" : _signature));
					receipt = null;
				}
				catch(Throwable t)
				{
					KLog.d(TAG, "Unknown error.", t);
				}
			}
			return receipt;
		}

		/**
		 * Requires both strings to be non-null and non-empty.
		 */
		public boolean isValid()
		{
			return (signedData != null) && (signature != null) && (signedData.length() > 0) && (signature.length() > 0);
		}

		/**
		 * True only when neither string has been set, as the constructor leaves them.
		 */
		public boolean isBlank()
		{
			return (signedData == null) && (signature == null);
		}
	}
}
