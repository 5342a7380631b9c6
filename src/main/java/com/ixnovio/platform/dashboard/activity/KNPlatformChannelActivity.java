/*
 * Runs one payment flow chosen by intent extras: an alliance charge from a URL, or an
 * "actionCharge" flow that first confirms an order stored from an earlier charge and otherwise
 * starts an in-app billing charge. In Amazon market mode, the create, start, resume and destroy
 * callbacks are also passed to AmazonIAPHelper. Results from child screens come back through
 * onActivityResult, which either reports straight to Charge.listener or calls comfirmOrder.
 * comfirmOrder asks the server over Volley, reports the answer to Charge.listener and then
 * finishes the activity. A Handler built in onCreate shows and hides the progress dialog, and
 * comfirmOrder posts to it, so comfirmOrder can only run after onCreate.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductItemModel;
import com.ixnovio.platform.dashboard.recharge.alliance.KNPlatformAlliance;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.amazon.AmazonIAPHelper;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KNPlatformChannelActivity extends Activity{
	
	/**
	 * Message codes handled by the Handler built in onCreate; helpers given that handler can post
	 * them too.
	 */
	public static final int SHOW_PROGRESS_DIALOG = 11;
	
	public static final int HIDE_PROGRESS_DIALOG = 12;
	
	private static final String TAG = "KNPlatformChannelActivity";
	
	/**
	 * A SHOW message always builds a new dialog and stores it here, so a HIDE message only
	 * dismisses the most recent one.
	 */
	private CustomProgressDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built before any branch below, because the alliance, Amazon and confirmation paths all
		// post to it; the no-argument Handler binds to the UI thread's Looper, so dialog work runs
		// on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
					// Dialog work is skipped once the activity is finishing, so no window is
					// attached to a closing activity.
					if(!KNPlatformChannelActivity.this.isFinishing() && KNPlatformChannelActivity.this != null){
						loadingDialog = new CustomProgressDialog(KNPlatformChannelActivity.this);
						loadingDialog.show();
					}
					break;
				case HIDE_PROGRESS_DIALOG:
					if(!KNPlatformChannelActivity.this.isFinishing() && KNPlatformChannelActivity.this != null){
						if(loadingDialog != null){
							loadingDialog.dismiss();
						}
					}
					break;
				}
			};
		};
		
		Intent intent = getIntent();
		// An alliance charge wins: when it is set, the "actionCharge" extra is never read.
		boolean isAllianceCharge = intent.getBooleanExtra("isAllianceCharge", false);
		if(isAllianceCharge) {
			KNPlatformAlliance.getInstance().doCharge(this,intent.getStringExtra("url"));
			// ColorDrawable(0) is fully transparent, so only the charge UI shows over the caller.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}else{
			boolean actionCharge = intent.getBooleanExtra("actionCharge", false);
			if(actionCharge){
				// The Amazon setup gets the product and order ids from the extras plus the
				// handler, and the flow still continues to the orphan check below.
				if(KNPlatform.getInstance().isAmazonMarket()){
					Bundle bundle = intent.getExtras();
	        		String productId = bundle.getString("productid");
	        		String orderid = bundle.getString("orderid");
	        		ProductItemModel model = new ProductItemModel();
	        		model.setId(productId);
	        		model.setOrderId(orderid);
					AmazonIAPHelper.getInstance().onCreate(this,handler,model);
				}
				
				// If a stored order is being confirmed, no new charge starts; the activity waits
				// for the server reply, which finishes it.
				boolean isOrphanExecuted = checkOrphanData();
				
				if(!isOrphanExecuted){
					getWindow().setBackgroundDrawable(new ColorDrawable(0));
					handleAllianceChargeType(intent);
				}
			}
		}
	}
	
	private void handleAllianceChargeType(Intent intent){
		String type = intent.getStringExtra("type");
		// Only "iab" starts a charge; any other type leaves the activity open with nothing
		// running.
		if(type.equals("iab")){
			// Lifecycle setup runs with a null Bundle before the IAB charge; onDestroy makes the
			// matching lifecycle call.
			KNPlatformLifeCycle.getInstance().onCreate(this, null);
			KNPlatformAlliance.getInstance().doIabCharge(this,intent,handler);
		}
	}
	
	/**
	 * Uses the same actionCharge-and-Amazon test as onCreate, so the helper is only started when
	 * it was created.
	 */
	public void onStart() {
		KLog.d(TAG, "onStart");
		super.onStart();
		Intent intent = getIntent();
		boolean actionCharge = intent.getBooleanExtra("actionCharge", false);
		if(actionCharge && KNPlatform.getInstance().isAmazonMarket()){
			AmazonIAPHelper.getInstance().onStart();
		}
	}

	public void onResume() {
        KLog.d(TAG, "onResume");
		super.onResume();
		Intent intent = getIntent();
		boolean actionCharge = intent.getBooleanExtra("actionCharge", false);
		if(actionCharge && KNPlatform.getInstance().isAmazonMarket()){
			AmazonIAPHelper.getInstance().onResume();
		}
    }
	
	/**
	 * The dialog is dismissed first so it does not outlive the activity's window.
	 */
	public void onDestroy() {
		KLog.d(TAG, "onDestroy");
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		// Runs on every path, including those where the lifecycle onCreate was never called.
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		Intent intent = getIntent();
		boolean actionCharge = intent.getBooleanExtra("actionCharge", false);
		if(actionCharge && KNPlatform.getInstance().isAmazonMarket()){
			AmazonIAPHelper.getInstance().onDestroy();
		}
        super.onDestroy();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KLog.d(KNPlatformChannelActivity.TAG,requestCode+"==="+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

		// Result 3999 carries an "error" string. "0" hands the order to the server for
		// confirmation. Any other value is parsed to an int and passed on, for example "402"
		// becomes code 402. An empty or missing value finishes with no callback.
		if(requestCode == 3998){
            if(resultCode == 3999){
                String error = data.getStringExtra("error");
                if(!TextUtils.isEmpty(error)){
                    String orderid = data.getStringExtra("orderid");
                    boolean iscancel = data.getBooleanExtra("iscancel", false);
                    if(error.equals("0")){
                        comfirmOrder(orderid, iscancel);
                    }else{
                        if(Charge.listener != null){
                            String message = data.getStringExtra("message");
                            com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                            e.setCode(Integer.valueOf(error));
                            e.setMessage(message);
                            Charge.listener.onError(e);
                            finish();
                        }
                    }
                }else{
					finish();
				}
            }else if(resultCode == 4000){
                String error = data.getStringExtra("error");
                if(error.equals("0")){
                    if(Charge.listener != null){
                        String orderid = data.getStringExtra("3rd_orderid");
                        Charge.listener.onComplete(orderid);
						Bundle bundle = new Bundle();
						bundle.putString("3rd_orderid", orderid);
						bundle.putString("type", "inMobi");
						Kick9InMobiManager.getInstance().onPay(data, bundle);
                    }
                }else{
                    if(Charge.listener != null){
                        String message = data.getStringExtra("message");
                        com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                        e.setCode(Integer.valueOf(error));
                        e.setMessage(message);
                        Charge.listener.onError(e);
                    }
                }
                finish();
            }
        }
		else if(requestCode == IABV3Helper.REQUEST_CODE){
			IABV3Helper.getInstance().handleActivityResult(requestCode, resultCode, data);
		}
    }

	private Handler handler;
	
	/**
	 * Builds the request from the basic params, the order id, and the stored user_id and
	 * login_token, each of which falls back to an empty string when not stored.
	 */
	public void comfirmOrder(String orderId,boolean isCancel){
        OrderComfirmRequestModel requestModel = new OrderComfirmRequestModel();
        requestModel.setBasicParams();
        requestModel.setOrderId(orderId);
		String useid = PreferenceUtils.loadString(this, "user_id", "");
		String token = PreferenceUtils.loadString(this, "login_token", "");
		requestModel.setUserid(useid);
		requestModel.setToken(token);

		KLog.d(TAG, "comfirmOrder " + orderId);

		// The dialog is shown before the request; every reply and failure path sends
		// HIDE_PROGRESS_DIALOG.
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		// A network failure hides the dialog, tells the listener and finishes the activity.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
				error.printStackTrace();
				com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
				e.setCode(-1);
				e.setMessage(error.getMessage());
				if(Charge.listener != null){
					Charge.listener.onError(e);
				}
				KNPlatformChannelActivity.this.finish();
			}
		};
		// A new queue is made for each call from the root activity's application context, not this
		// activity, and is started after the request is added.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity()
						.getApplicationContext());
		// Method 0 is Volley's GET with no body, so every parameter travels in the URL from
		// toUrl().
		JsonObjectRequest request = new JsonObjectRequest(0,
                requestModel.toUrl(), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
						KLog.d(TAG, response.toString());
						JSONObject jsonObject = response;
						// A reply without an "error" field falls to the "unknown response" branch
						// with code -1.
						if (jsonObject.has("error")) {
							// If "error" is not a number, optInt gives 500, which is reported as a
							// failure.
							int error = jsonObject.optInt("error", 500);
							if (error == 0) {
								KLog.i(TAG,
										"This purchase data was processed successfully.");
								String orderid = jsonObject
										.optString("3rd_orderid");
								//send to api provider
                                if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION){
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    HashMap<String, Object> kick9ReportModel = new HashMap<String, Object>();
                                    kick9ReportModel.put("userid", VariableManager.getInstance().getUserId());
                                    kick9ReportModel.put("orderid", jsonObject.optString("orderid"));
                                    // The cast applies to the optLong result before multiplying,
                                    // so a "currency" value of 5 stores 500 here; the bundle below
                                    // divides by 100d and gets back 5.0.
                                    kick9ReportModel.put("amount", (int)jsonObject.optLong("currency") * 100);
                                    bundle.putString("userid", VariableManager.getInstance().getUserId());
                                    bundle.putString("orderid", jsonObject.optString("orderid"));
                                    bundle.putDouble("amount", Float.parseFloat(kick9ReportModel.get("amount").toString()) / 100d);
                                    // The code is chosen from the configured region; any region
                                    // not listed leaves it null in both reports.
                                    String currency = null;
                                    if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US){
                                        currency = "USD";
                                    }else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.CN){
										currency = "CNY";
									}else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.TC){
										currency = "TWD";
									}else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.JP){
										currency = "JPY";
									}else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.KR){
										currency = "KRW";
									}
                                    kick9ReportModel.put("currency", currency);
                                    bundle.putString("currency", currency);
                                    Kick9AdvertiseManager.getInstance().onPay(kick9ReportModel);
                                    Kick9InMobiManager.getInstance().onPay(intent,bundle);
                                }
                                //send to developer
								if(Charge.listener != null){
									Charge.listener.onComplete(orderid);
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderid", orderid);
                                    bundle.putString("type", "inMobi");
                                    Kick9InMobiManager.getInstance().onPay(intent, bundle);
								}
							} else {
								// The server's own error code and message go to the listener
								// unchanged.
								String errMsg = response.optString("message");
								com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
								e.setCode(error);
								e.setMessage(errMsg);
								if(Charge.listener != null){
									Charge.listener.onError(e);
								}
							}
							// Any reply that has an "error" field ends the activity, whether the
							// charge worked or not, and settles a stored order, so the next
							// launch starts its own charge.
							PreferenceUtils.saveString(KNPlatformChannelActivity.this, PreferenceUtils.PREFS_CHARGE_ORPHAN_DATA, "");
							KNPlatformChannelActivity.this.finish();
						}else{
							// Unlike the branch above, this path leaves the stored order in place.
							com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
							e.setCode(-1);
							e.setMessage("unknown response");
							if(Charge.listener != null){
								Charge.listener.onError(e);
							}
							KNPlatformChannelActivity.this.finish();
						}
					}
				}, errorListener);
		mQueue.add(request);
		mQueue.start();
	}
	
	// Confirms an order left unconfirmed by an earlier charge, if one is stored.
	public boolean checkOrphanData(){
		boolean isOrphanDataFounded = false;
		try {
			String orphanData = PreferenceUtils.loadString(this, "charge_orphan_data", "");
			if(!TextUtils.isEmpty(orphanData)){
				try {
					JSONObject jsonObject = new JSONObject(orphanData);
					// getString throws when "orderid" is missing; the catch below then returns
					// false, so a new charge starts instead.
					String orderId = jsonObject.getString("orderid");
					if(!TextUtils.isEmpty(orderId)){
						comfirmOrder(orderId, false);
						isOrphanDataFounded = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOrphanDataFounded;
	}
}
