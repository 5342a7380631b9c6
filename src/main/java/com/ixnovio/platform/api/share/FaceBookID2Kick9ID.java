/*
 * Looks up platform IDs for a list of Facebook IDs on a server and returns the raw JSON reply
 * through a FindKick9IDsFromFaceBookIDsListener. The IDs are packed into a JSON array,
 * Base64-encoded and then percent-encoded. They are posted as the "content" string part of a
 * MultipartRequest whose URL comes from a FaceBookID2Kick9IDModel carrying the logged-in uid,
 * token and type 3. One static progress dialog is shown on the UI thread while the request runs,
 * and the response handler dismisses it on success or error.
 */
package com.ixnovio.platform.api.share;

import android.app.Activity;
import android.net.Uri;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.requestmodel.FaceBookID2Kick9IDModel;
import com.ixnovio.platform.helper.Base64;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceBookID2Kick9ID {
    public static final String TAG = "FaceBookID2Kick9ID";

    /**
     * Shared by all calls: each new request dismisses the dialog left here by an earlier one
     * before storing its own, so only the latest dialog is tracked.
     */
    private static CustomProgressDialog loadingDialog;

    public static void getK9IdsFromFacebookIds(final ArrayList<String> facebookIDArrayList,final Share.FindKick9IDsFromFaceBookIDsListener listener) {
        KLog.d(TAG, facebookIDArrayList.toString());

        // An empty list ends at once with an empty-string result, with no dialog and no network
        // request.
        if (facebookIDArrayList.size() == 0) {
            listener.onComplete("");
            return;
        }

        FaceBookID2Kick9IDModel model = new FaceBookID2Kick9IDModel();
        model.setBasicParams();

        //create errorlistener
        Response.ErrorListener ErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every Volley failure becomes code 1 with the localized "k9_openapi_bad_response"
                // string; the error's own details are not passed on.
                com.ixnovio.platform.api.Error err = new com.ixnovio.platform.api.Error();
                err.setCode(1);
                err.setMessage(KNPlatformResource.getInstance().getString(
                        KNPlatform.getInstance().getRootActivity(), "k9_openapi_bad_response"));
                listener.onError(err);

            }
        };

        /*********************add quest param*************************/

        //add logined userid and token
        String uid= VariableManager.getInstance().getUserId();
        // Credentials are read from VariableManager at call time, so the request carries whoever
        // is logged in at that moment.
        String token = VariableManager.getInstance().getToken();
        model.setUid(uid);
        model.setToken(token);
        model.setType(3);

        KLog.d(TAG, model.toUrl());
        JSONArray base64JsonArray = new JSONArray();
        try{
            for (int i = 0; i < facebookIDArrayList.size(); i++) {
                base64JsonArray.put(facebookIDArrayList.get(i));
            }
        }catch (Exception e){

        }

        // Example: IDs "12" and "34" give the text ["12","34"], which is Base64-encoded and then
        // percent-encoded so that characters such as '+', '/' and '=' go through the form part as
        // escapes.
        byte [] mytext = base64JsonArray.toString().trim().getBytes();
        byte[] output= Base64.encode(mytext, 0);

        String base64Str = new String(output);

        final String encodeBase64Str = Uri.encode(base64Str,"UTF-8");

        final Activity activity = KNPlatform.getInstance().getRootActivity();

        //create loading dialog
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadingDialog = new CustomProgressDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                try {
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        HashMap<String, String> mStringPart = new HashMap<String, String>();

        mStringPart.put("content", encodeBase64Str);

        //create Response.Listener
        MultipartRequest listRequest = new MultipartRequest(
                model.toUrl(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // On success the whole JSON object goes to the caller as a string; no
                        // parsing is done here.
                        loadingDialog.dismiss();
                        listener.onComplete(response.toString());


                    }
                }, ErrorListener, null, mStringPart);

        // A new request queue is created for each call, and it is started explicitly after the
        // request is added.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
                .getInstance().getRootActivity().getApplicationContext());

        mQueue.add(listRequest);
        mQueue.start();

    }
}
