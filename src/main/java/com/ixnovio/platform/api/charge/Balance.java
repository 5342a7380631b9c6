/*
 * Fetches the signed-in user's coin balance with one GET request that GetBalanceModel builds from
 * the base parameters and from the user id and token held in VariableManager. The JSON reply is
 * classified by its "error" field. The listener gets exactly one of onComplete or onError, except
 * on session errors, which show a dialog and log out instead. Network failures use local code -3
 * and replies lacking the field use -2, both with localised messages.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.GetBalanceModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

public class Balance {

    private static final String TAG = "Balance";

    /**
     * Both methods are called from the request's response callbacks. The listener is used without
     * a null check, so it must be given.
     */
    public interface GetBalanceListener {
        public void onComplete(long balance);

        public void onError(Error error);
    }

    /**
     * Asks the server for the current user's coin balance. As with Charge, error codes 1 to 19 end
     * the session: a dialog, then logout, and the listener is not called.
     */
    public static void getBalance(final GetBalanceListener listener) {
        GetBalanceModel model = new GetBalanceModel();
        model.setBasicParams();
        model.setUid(VariableManager.getInstance().getUserId());
        model.setToken(VariableManager.getInstance().getToken());
        KLog.d(TAG, model.toUrl());

        // The root activity supplies the strings, the dialog and the logout, so KNPlatform.init
        // must have run before this call.
        final Activity activity = KNPlatform.getInstance().getRootActivity();

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Error e = new Error();
                e.setCode(-3);
                e.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_openapi_bad_response"));
                listener.onError(e);
            }
        };

        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), new HashMap<String, String>(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG, response.toString());

                // optInt would read a missing field as 0, so the key is checked first; otherwise a
                // reply with no field would count as success.
                if (!response.has("error")) {
                    Error e = new Error();
                    e.setCode(-2);
                    e.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_openapi_unknown_response"));
                    listener.onError(e);
                    return;
                }
                int error = response.optInt("error");
                if (error > 0 && error < 20) {
                    CommonDialog.onErrorCodeWithCallback(activity, response.optString("msg"), new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void callback() {
                            LoginController.getInstance().logout(activity, null);
                        }
                    }, false);
                } else if (error == 0) {
                    // optLong gives 0 when "balance" is missing, so a success reply without it
                    // reports a balance of 0.
                    listener.onComplete(response.optLong("balance"));
                } else {
                    Error e = new Error();
                    e.setCode(error);
                    e.setMessage(response.optString("msg"));
                    listener.onError(e);
                }
            }
        }, errorListener);

        RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }
}
