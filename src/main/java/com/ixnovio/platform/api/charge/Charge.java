/*
 * Starts a direct game-coin charge and reports the outcome through a DirectChargeListener held in
 * a static field. On Google Play or Amazon builds it first requires a product id. It then fills
 * the request model with the session's uid and token. It shows a blocking progress dialog on the
 * UI thread and sends the request through Volley. The response handlers close the dialog and map
 * the result to one of three outcomes: an error callback, a logout dialog, or a web charge page.
 * The listener and the dialog are static, so a second charge started before the first returns
 * replaces both.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.requestmodel.ApplyDirectChargeModel;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge {

    private static final String TAG = "Charge";
    
    /**
     * Created inside a UI-thread runnable and dismissed by both response handlers, so it lives in
     * a static field rather than a local.
     */
    static CustomProgressDialog loadingDialog;

    /**
     * Errors carry either a local negative code (-2, -3, -5, -6) or the server's own error code
     * and message.
     */
    public interface DirectChargeListener {
        public void onComplete(String orderId);

        public void onError(com.ixnovio.platform.api.Error error);
    }

    //免管理充值
    public static void directChargeForGameCoin(ChargeItem item, DirectChargeListener listener) {
        _directChargeForGameCoin(item, listener);
    }

    /**
     * Overwritten on every charge before the request is sent, so the handlers always report to the
     * most recent caller.
     */
    public static DirectChargeListener listener;

    private static void _directChargeForGameCoin(ChargeItem item,
                                                 DirectChargeListener callback) {
        listener = callback;

    	///////////////////////input check 合理性检查////////////////////////

        ApplyDirectChargeModel model = new ApplyDirectChargeModel();
        model.setBasicParams();

        // The product id check applies only to Google Play or Amazon markets; on other markets no
        // order or product id is set from the item.
        boolean isIab = KNPlatform.getInstance().isGooglePlayMarket() || KNPlatform.getInstance().isAmazonMarket();
        if (isIab) {
            if (item != null) {
                model.setThirdOrderId(item.getOrderId());//游戏自己的id
                model.setProductId(item.getProductId());//Google Play内购商品Id
            }

            //Check parameters
            if (model.getProductId() == null) {

                com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                e.setCode(-6);
                e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_bad_response"));

                listener.onError(e);
                return;
            }
        }


        //////////////////////参数设定//////////////////////////////
                
        String uid = VariableManager.getInstance().getUserId();
        String token = VariableManager.getInstance().getToken();

        model.setUid(uid);
        model.setToken(token);
        model.setType(3);
		KLog.d(TAG, model.toUrl());

		///////////////////////网络请求/////////////////////////////

		//获取当前activity
		final Activity activity = KNPlatform.getInstance().getRootActivity();

		/**
		 * 开启加载框
         */
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new CustomProgressDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				try{
					loadingDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});

        // Network or transport failure: close the dialog and report -3.
        Response.ErrorListener errorListener=new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {

                /**
                 * 关闭加载框
                 */
                try{
                    loadingDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }

                com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                e.setCode(-3);
                e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_bad_response"));

                listener.onError(e);
			}
    	};

		Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
                /**
                 * 关闭加载框
                 */
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            loadingDialog.dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                });

				KLog.d(TAG, response.toString());

				//检测有无服务错误
    			if (!response.has("error")) {
                    com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                    e.setCode(-2);
                    e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_unknown_response"));

                    listener.onError(e);
    				return;
    			}
    			int error = response.optInt("error");

				//系统错误
				if (error > 0 && error < 20) {
					//系统错误
                    String msg = response.optString("msg");
                    CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void callback() {
                            LoginController.getInstance().logout(activity, null);
                        }
                    },false);
					return;
				} else if (error == 0) {

					//跳转标准web充值界面
					if (response.has("intent")) {

						String intentString = response.optString("intent");
						// The server sends a placeholder. For example, "<packagename>" becomes the
						// host app's package name, such as "com.example.game".
						intentString = intentString.replace("<packagename>", activity.getPackageName());
						//android版操作修正
				        if (intentString.contains("SecondaryPageActivity")) {
				        	intentString = intentString.replace("SecondaryPageActivity", "KNPlatformChannelActivity");
						}

						// An "intent" field that is present but empty is reported as -5.
						if (TextUtils.isEmpty(intentString)) {

                            com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                            e.setCode(-5);
                            e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_unknown_response"));

                            listener.onError(e);
						} else {

							Intent intent = null;

					        if (intentString.contains("SecondaryPageActivity")) {
					        	intent = new Intent(activity, KNPlatformDashboardActivity.class);
							}else{
								intent = new Intent(activity, KNPlatformChannelActivity.class);
							}

							// The page receives a flag marking it as an alliance charge. It also
							// receives the URL with percent-escapes decoded, so "%3A" becomes ":".
							intent.putExtra("isAllianceCharge", true);

							intent.putExtra("url", Uri.decode(intentString));

							activity.startActivity(intent);
						}
					}else{

                        com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                        e.setCode(-2);
                        e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_unknown_response"));

                        listener.onError(e);
					}

					// Checked after the intent branch on its own. When an order id is returned, it
					// is logged to analytics under "google play" together with the user id and
					// current time, then passed to the InMobi manager with type "inMobi".
					if(response.has("orderid")){
						
						LYPlatformAnalytics.onPayRequest(KNPlatform.getInstance().getRootActivity(),
                                VariableManager.getInstance().getUserId(), System.currentTimeMillis(), "", 0, 0,
                                "", "google play", response.optString("orderid"));
						
						Intent data = new Intent();
						Bundle parameters = new Bundle();
						try {
							parameters.putString("orderid", response.getString("orderid"));
							parameters.putString("type", "inMobi");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Kick9InMobiManager.getInstance().onPay(data, parameters);
					}

				}else{
                    com.ixnovio.platform.api.Error e = new com.ixnovio.platform.api.Error();
                    e.setCode(response.optInt("error"));
                    e.setMessage(response.optString("msg"));
                    listener.onError(e);
                    return;
				}
			}
    	}, errorListener);

		// Each charge builds and starts its own request queue from the application context.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
    }
}
