/*
 * Requests banner ads from a remote service and shows them over the host activity.
 * launchBottomBanner posts device fields plus a hashed developer key as a multipart request, turns
 * the response's adinfo.pics array into AdBannerInfo items, and places a cycling ImageBannerView
 * inside KNPlatform's frame bound; hideBottomBanner only hides that frame. launchMiddleBanner
 * sends a request with no parameters and shows the same kind of items in a dialog. The full-screen
 * and video variants just start KNPlatformAdBannerActivity with the banner type's ordinal as an
 * extra. Every path takes its Activity from KNPlatform's root activity.
 */
package com.ixnovio.platform.api.ad.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.ad.banner.activity.KNPlatformAdBannerActivity;
import com.ixnovio.platform.api.ad.banner.activity.KNPlatformAdBannerDialog;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdBanner {

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static AdBanner instance;

    private static String TAG = "AdBanner";

    /**
     * The unlocked null check lets later calls skip synchronization. The second check inside the
     * class lock stops a thread that waited on the lock from replacing an instance another thread
     * just created.
     */
    public static AdBanner getInstance() {
        if (instance == null) {
            synchronized (AdBanner.class) {
                if (instance == null) {
                    instance = new AdBanner();
                }
            }
        }
        return instance;
    }

    /**
     * Outcome of launchBottomBanner: onSuccess after the banner is shown, onFail for a non-zero
     * code, and onError when the request fails with a VolleyError. A code of 0 without adinfo, or
     * a response with no code, calls none of them.
     */
    public interface AdBannerCallBackListener {
        void onSuccess();

        void onFail();

        void onError();
    }

    /**
     * The listener is dereferenced on the error, failure and success paths, so callers must pass a
     * non-null one.
     */
    public void launchBottomBanner(final AdBannerCallBackListener listener) {

        AdBannerModel model = new AdBannerModel();
        KLog.e(TAG, model.toBottomUrl());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.w(TAG, error.toString());

                listener.onError();
            }
        };

        // Values come from a fresh AdBannerModel, except timestamp, date and developer_key, which
        // are computed here.
        HashMap<String, String> params = new HashMap<String, String>();

        StringBuilder builder = new StringBuilder();

        builder.append("packagename");
        builder.append("imei");
        builder.append("imsi");
        builder.append("androidid");
        builder.append("advertiseid");
        builder.append("mac");
        builder.append("ver_code");
        builder.append("network");
        builder.append("operator");
        builder.append("country");
        builder.append("brand");
        builder.append("product");
        builder.append("model");
        builder.append("language_code");
        builder.append("language");
        builder.append("timestamp");
        builder.append("date");

        params.put("packagename", model.getPackgaeName());
        params.put("imei", model.getImei());
        params.put("imsi", model.getImsi());
        params.put("androidid", model.getAndroidId());
        params.put("advertiseid", model.getAdvertiseId());
        params.put("mac", model.getMac());
        params.put("ver_code", model.getVerCode());
        params.put("network", model.getNetwork());
        params.put("operator", model.getOperator());
        params.put("country", model.getCountry());
        params.put("brand", model.getBrand());
        params.put("product", model.getProduct());
        params.put("model", model.getModel());
        params.put("language_code", model.getLanguageCode());
        params.put("language", model.getLanguage());

        // One Calendar reading supplies timestamp, date and the key input, so all three describe
        // the same instant.
        Calendar calendar = Calendar.getInstance();

        params.put("timestamp", calendar.getTimeInMillis() + "");
        params.put("date", calendar.getTime().toString());

        {
            // The key input is package name, Android ID and the millisecond time joined with no
            // separators. For example, package a.b, id 123 and time 1000 give the string
            // a.b1231000, which is then passed through model.sha1Hex.
            StringBuilder developer_key_origin_builder = new StringBuilder();
            developer_key_origin_builder.append(model
                    .getPackgaeName());
            developer_key_origin_builder.append(model
                    .getAndroidId());
            developer_key_origin_builder
                    .append(calendar.getTimeInMillis());

            params.put("developer_key",
                    model.sha1Hex(developer_key_origin_builder.toString()));
        }

        MultipartRequest request = new MultipartRequest(model.toBottomUrl(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        KLog.d(TAG, result.toString());

                        // A response without code is ignored. Code 0 is success and any other
                        // value calls onFail.
                        if (result.has("code")) {
                            int code = result.optInt("code");

                            if (code == 0) {
                                // success
                                if (result.has("adinfo")) {
                                    JSONObject adInfo_json = result
                                            .optJSONObject("adinfo");

                                    // -1 marks a response without img_type. The value is read once
                                    // per adinfo and copied into every item.
                                    int img_type = -1;

                                    if (adInfo_json.has("img_type")) {
                                        img_type = adInfo_json.optInt("img_type");
                                    }

                                    // Starts empty, so without a pics key the banner is still
                                    // built with no items and onSuccess still fires.
                                    JSONArray imgs_array = new JSONArray();

                                    if (adInfo_json.has("pics")) {
                                        imgs_array = adInfo_json
                                                .optJSONArray("pics");
                                    }

                                    ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();

                                    // Each pics entry maps pic to the image URL, url to the click
                                    // target and url_type to the link type. Missing keys fall back
                                    // to org.json's opt defaults.
                                    for (int i = 0; i < imgs_array.length(); i++) {
                                        AdBannerInfo mBannerInfo = new AdBannerInfo();
                                        mBannerInfo.setImg_url(imgs_array
                                                .optJSONObject(i).optString(
                                                        "pic"));
                                        mBannerInfo.setInvoke_url(imgs_array
                                                .optJSONObject(i).optString(
                                                        "url"));
                                        mBannerInfo.setUrl_type(imgs_array
                                                .optJSONObject(i).optInt(
                                                        "url_type"));
                                        mBannerInfo.setImg_type(img_type);

                                        adBannerInfos.add(mBannerInfo);
                                    }

                                    Activity activity = KNPlatform.getInstance()
                                            .getRootActivity();

                                    // Each successful response builds a new view and overwrites
                                    // mImageBannerView with it.
                                    mImageBannerView = new ImageBannerView(activity);

                                    // Items share mImageBannerViewListener, whose click handler
                                    // opens the tapped item's invoke URL.
                                    mImageBannerView.setImageResources(
                                            adBannerInfos,
                                            mImageBannerViewListener);

                                    FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);

                                    // The banner frame fills the frame bound, and the next line
                                    // makes the bound visible; hideBottomBanner undoes only that
                                    // visibility.
                                    KNPlatform.getInstance().getFrameBound()
                                            .addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                                    KNPlatform.getInstance().getFrameBound()
                                            .setVisibility(View.VISIBLE);

                                    // Cycling starts once the view is in the frame, and only then
                                    // is onSuccess reported.
                                    mImageBannerView.startImageCycle();

                                    listener.onSuccess();
                                }

                            } else {
                                // failure
                                listener.onFail();
                            }

                        }

                    }
                }, errorListener, null, params);

        // Every call uses the platform's shared request queue, built from the application context
        // rather than the activity.
        RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform
                .getInstance().getRootActivity());

        // The request is only queued here, so launchBottomBanner returns before any listener
        // callback runs.
        mQueue.add(request);

    }

    /**
     * Hides the whole frame bound rather than removing the banner. The view stays attached and
     * mImageBannerView still refers to it, so making the bound visible again shows the same
     * banner.
     */
    public void hideBottomBanner() {
        KNPlatform.getInstance().getFrameBound().setVisibility(View.GONE);
    }

    /**
     * Most recent bottom banner view, replaced on each successful launchBottomBanner response.
     */
    private ImageBannerView mImageBannerView;

    /**
     * Shared by every ImageBannerView built in launchBottomBanner.
     */
    private ImageBannerView.ImageBannerViewListener mImageBannerViewListener = new ImageBannerView.ImageBannerViewListener() {

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
        }

        @Override
        public void onImageClick(AdBannerInfo info, int position, View imageView) {
            // An empty or malformed URL is still passed on; if no app can handle it, the click
            // is logged and ignored.
            Uri uri = Uri.parse(info.getInvoke_url());
            // ACTION_VIEW lets the system choose an app for the URI, such as a browser for an http
            // link.
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                KNPlatform.getInstance().getRootActivity().startActivity(it);
            } catch (ActivityNotFoundException e) {
                KLog.w(TAG, e.toString());
            }
        }
    };

    /**
     * Unlike the bottom banner, this takes no listener, reports nothing back and sends an empty
     * params map.
     */
    public void launchMiddleBanner() {

        // Captured before the request, so the dialog later attaches to whichever activity was root
        // when this was called.
        Activity activity = KNPlatform.getInstance().getRootActivity();
        AdBannerModel model = new AdBannerModel();
        KLog.d(TAG, model.toMiddleUrl());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.w(TAG, error.toString());
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();

        CustomVolleyRequest request = new CustomVolleyRequest(
                model.toMiddleUrl(),
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if (result.has("code")) {
                    int code = result.optInt("code");

                    // Only code 0 with adinfo shows a dialog; every other response is dropped
                    // without notice.
                    if (code == 0) {
                        if (result.has("adinfo")) {
                            JSONObject adInfo_json = result
                                    .optJSONObject("adinfo");

                            // Parsing matches launchBottomBanner: img_type defaults to -1 and
                            // applies to every item, and a missing pics key gives an empty list.
                            int img_type = -1;

                            if (adInfo_json.has("img_type")) {
                                img_type = adInfo_json.optInt("img_type");
                            }

                            JSONArray imgs_array = new JSONArray();

                            if (adInfo_json.has("pics")) {
                                imgs_array = adInfo_json
                                        .optJSONArray("pics");
                            }

                            ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();

                            for (int i = 0; i < imgs_array.length(); i++) {
                                AdBannerInfo mBannerInfo = new AdBannerInfo();
                                mBannerInfo.setImg_url(imgs_array
                                        .optJSONObject(i).optString("pic"));
                                mBannerInfo.setInvoke_url(imgs_array
                                        .optJSONObject(i).optString("url"));
                                mBannerInfo.setUrl_type(imgs_array.optJSONObject(i)
                                        .optInt("url_type"));
                                mBannerInfo.setImg_type(img_type);

                                adBannerInfos.add(mBannerInfo);
                            }

                            // The dialog receives the MIDDLE_BANNER ordinal as its type, along
                            // with the item count and the list itself.
                            KNPlatformAdBannerDialog mDialog = new KNPlatformAdBannerDialog(activity,
                                    KNPlatformAdBannerDialog.AdBannerType.MIDDLE_BANNER.ordinal(), adBannerInfos.size(), adBannerInfos);
                            mDialog.show();
                        }
                    }
                }
            }
        }, errorListener);

        // Uses newRequestQueue rather than the getRequestQueue call in launchBottomBanner, and
        // starts the queue explicitly after adding the request.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Makes no network request. It passes only the FULLSCREEN_BANNER ordinal under the ad_banner
     * extra to KNPlatformAdBannerActivity.
     */
    public void launchFullScreenBanner() {

        Activity activity = KNPlatform.getInstance().getRootActivity();

        Intent intent = new Intent(activity, KNPlatformAdBannerActivity.class);
        // The extra is an enum ordinal, so reordering AdBannerType's constants changes the number
        // the activity receives.
        intent.putExtra("ad_banner", KNPlatformAdBannerDialog.AdBannerType.FULLSCREEN_BANNER.ordinal());

        activity.startActivity(intent);

    }

    /**
     * Same as launchFullScreenBanner except that it passes the VIDEO_BANNER ordinal.
     */
    public void launchVideoBanner() {

        Activity activity = KNPlatform.getInstance().getRootActivity();

        Intent intent = new Intent(activity, KNPlatformAdBannerActivity.class);
        intent.putExtra("ad_banner", KNPlatformAdBannerDialog.AdBannerType.VIDEO_BANNER.ordinal());

        activity.startActivity(intent);
    }

}
