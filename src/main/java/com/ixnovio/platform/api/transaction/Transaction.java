/*
 * Runs the coin purchase flow against the charge server. purchaseItem sends an apply request, and
 * its success handler checks the returned balance, then asks the user with a dialog. The OK button
 * calls comfirmTransaction, whose success reports the transaction id. Both requests go through
 * send(), which sorts each reply into success, session end or an Error for the listener. Every
 * step runs on asynchronous Volley callbacks, so purchaseItem returns before any result.
 */
package com.ixnovio.platform.api.transaction;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.ApplyTransactionModel;
import com.ixnovio.platform.api.requestmodel.ComfirmTransactionModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers only. No state is kept between purchases; all context comes from the platform
 * singletons.
 */
public class Transaction {

    private static final String TAG = "Transaction";

    /**
     * Code of the error reported when the balance does not cover the price.
     */
    private static final int INSUFFICIENT_MONEY = -8;

    /**
     * Each purchase ends in at most one call to these methods. None is made when send() ends the
     * session.
     */
    public interface ApplyTransacationListener {
        public void onComplete(String transactionId);

        public void onError(Error error);

        public void onCancel();
    }

    /**
     * Buys a game item with platform coins: applies for a transaction, asks the user to confirm the
     * price, then confirms the transaction, which pays it from the balance. A balance below the
     * price shows the insufficient-money notice and reports the error -8 instead.
     */
    public static void purchaseItem(final BillingItem item, final ApplyTransacationListener listener) {
        ApplyTransactionModel model = new ApplyTransactionModel();
        // The base parameters are set before toUrl(), which signs and packs the request.
        model.setBasicParams();
        // The uid and token come from the signed-in session held in VariableManager.
        model.setUid(VariableManager.getInstance().getUserId());
        model.setToken(VariableManager.getInstance().getToken());
        model.setThirdBillingId(item.getThirdBillingId());
        model.setProductId(item.getProductId());
        model.setProductName(item.getProductName());
        model.setDescription(item.getDescription());
        model.setUnitPrice(item.getUnitPrice());
        model.setQuantity(item.getQuantity());

        final Activity activity = KNPlatform.getInstance().getRootActivity();
        send(activity, model.toUrl(), listener, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" when the reply lacks transactionid.
                final String transactionId = response.optString("transactionid");
                // Total in coins; e.g. unit price 5 and quantity 3 give 15.
                long price = item.getUnitPrice() * item.getQuantity();
                String ok = KNPlatformResource.getInstance().getString(activity, "k9_openapi_transaction_ok");

                // A missing balance reads as 0, so any positive price takes the insufficient path.
                // A balance equal to the price passes.
                if (response.optLong("balance") < price) {
                    final String text = KNPlatformResource.getInstance().getString(activity, "k9_openapi_transaction_insuffient_money");
                    // The error reaches the listener only after the user dismisses the notice. The
                    // transaction applied above is never confirmed.
                    CommonDialog.onErrorCodeWithCallback(activity, text, new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void callback() {
                            Error e = new Error();
                            e.setCode(INSUFFICIENT_MONEY);
                            e.setMessage(text);
                            listener.onError(e);
                        }
                    }, false);
                    // Stops here, so no confirm dialog opens.
                    return;
                }

                // For example, quantity 3 of "Gold" at 15 coins reads as the buy text, " 3 Gold",
                // a line break, the price text, " 15 " and the coin unit.
                String text = KNPlatformResource.getInstance().getString(activity, "k9_openapi_transaction_comfirm_buy")
                        + " " + item.getQuantity() + " " + item.getProductName() + "\n"
                        + KNPlatformResource.getInstance().getString(activity, "k9_openapi_transaction_comfirm_price")
                        + " " + price + " " + KNPlatformResource.getInstance().getString(activity, "k9_openapi_transaction_coin_unit");
                String cancel = KNPlatformResource.getInstance().getString(activity, "k9_openapi_transaction_cancel");
                // The first button confirms and pays; the second reports onCancel without
                // confirming.
                CommonDialog dialog = new CommonDialog(activity, ok, cancel, text, true) {
                    @Override
                    public void onFirst() {
                        // The id from the apply reply is the one that gets confirmed.
                        comfirmTransaction(activity, transactionId, listener);
                    }

                    @Override
                    public void onSecond() {
                        listener.onCancel();
                    }
                };
                // Only the two buttons close it, so the listener always hears the answer.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Sends the confirm request and reports onComplete with the same transaction id; the reply
     * body is not read.
     */
    private static void comfirmTransaction(Activity activity, final String transactionId, final ApplyTransacationListener listener) {
        ComfirmTransactionModel model = new ComfirmTransactionModel();
        model.setBasicParams();
        model.setUid(VariableManager.getInstance().getUserId());
        model.setToken(VariableManager.getInstance().getToken());
        model.setTransactionId(transactionId);

        send(activity, model.toUrl(), listener, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                listener.onComplete(transactionId);
            }
        });
    }

    /**
     * Sends one request and hands a reply with error 0 to onSuccess. As with Charge, error codes 1
     * to 19 end the session: a dialog, then logout, and the listener is not called.
     */
    private static void send(final Activity activity, String url, final ApplyTransacationListener listener,
                             final Response.Listener<JSONObject> onSuccess) {
        // Logs the full URL, including its sig and segments.
        KLog.d(TAG, url);

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Code -3 means no usable reply came back, such as a network failure or an HTTP
                // error that Volley reports.
                Error e = new Error();
                e.setCode(-3);
                e.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_openapi_bad_response"));
                listener.onError(e);
            }
        };

        CustomVolleyRequest request = new CustomVolleyRequest(url, new HashMap<String, String>(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG, response.toString());

                // Code -2 means the reply has no error field and is treated as unknown.
                if (!response.has("error")) {
                    Error e = new Error();
                    e.setCode(-2);
                    e.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_openapi_unknown_response"));
                    listener.onError(e);
                    return;
                }
                int error = response.optInt("error");
                // For example, error 5 shows msg and then logs out. Error 20 or -1 falls to the
                // last branch and reaches onError with the server's code and message.
                if (error > 0 && error < 20) {
                    CommonDialog.onErrorCodeWithCallback(activity, response.optString("msg"), new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void callback() {
                            LoginController.getInstance().logout(activity, null);
                        }
                    }, false);
                } else if (error == 0) {
                    onSuccess.onResponse(response);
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
