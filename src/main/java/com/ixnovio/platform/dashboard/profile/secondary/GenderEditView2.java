/*
 * Shows a panel for changing the user's gender with a radio group and a save button, and sends the
 * choice to the server. createView builds the nested frames, then addTitleBar adds the title,
 * close button and radio group, and addBottomBar adds the save button. Pressing save calls
 * resetGender, which reads the group's index, posts it, and on success updates the profile view
 * held by the activity. handler receives progress show/hide and logout, mHandler is asked to close
 * the panel, and the radio group is kept as a field so resetGender can read it after layout.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GenderEditView2 {

    private String TAG = "GenderEditView2";

    private KNPlatformDashboardActivity activity;
    private Handler handler, mHandler;
    private CustomRadioGroup group;
    private RelativeLayout frameBound, frameBound_;
    private boolean isLandscape;
    private float scale_w, scale_h;
    private int width_, height_;
    /**
     * Index passed in by the caller and preselected in the radio group; 0 is sent to the group as
     * well.
     */
    private int gender;

    public GenderEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler mHandler, int gender){
        this.activity = activity;
        this.handler = handler;
        this.mHandler = mHandler;
        this.gender = gender;
        this.isLandscape = activity.isLandscape();
        this.scale_w = activity.getWidthScale();
        this.scale_h = activity.getHeightScale();
        // Unlike the effect panel, the size does not swap scales with orientation: width always
        // follows scale_w and height always follows scale_h.
        this.width_ = (int)(600 * scale_w);
        this.height_ = (int)(368 * scale_h);
        // Logged once for each panel that is constructed, whether or not anything is saved.
        FirebaseAnalytics.onEvent(this.activity, "new_update_gender", null);
    }

    /**
     * addTitleBar must run before addBottomBar and before the inner frame is attached, since both
     * read frameBound_'s id and add children to it.
     */
    public void createView() {
        RelativeLayout.LayoutParams frameboundParams = new RelativeLayout.LayoutParams(width_, height_);
        frameBound = new RelativeLayout(activity);
        frameBound.setLayoutParams(frameboundParams);

        frameBound_ = new RelativeLayout(activity);
        frameBound_.setLayoutParams(frameboundParams);
        // Kept nonzero because it is passed as the value of parent-alignment rules, which
        // RelativeLayout only treats as on when nonzero.
        frameBound_.setId(5000);

        addTitleBar();

        addBottomBar();

        frameBound.addView(frameBound_);
    }

    public void addTitleBar() {
        // 添加標題
        TextView titleTextView = new TextView(activity);
        titleTextView.setId(5001);
        titleTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_gender"));
        titleTextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(35 * scale_h));
        titleLayoutParams.leftMargin = isLandscape ? (int)(22 * scale_h) : (int)(20 * scale_w);
        titleLayoutParams.topMargin = isLandscape ? (int)(22 * scale_h) : (int)(20 * scale_w);
        titleLayoutParams.bottomMargin = isLandscape ? (int)(22 * scale_h) : (int)(20 * scale_w);

        // 添加關閉鍵
        CustomButton closeTextView = new CustomButton(activity);
        closeTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_close_key_text"));
        closeTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
        UIUtils.setRoundCornerBackgroundDrawable(closeTextView, isLandscape,
                scale_w, scale_h,
                UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
                UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without saving; resetGender sends the same message once any server
                // response arrives.
                mHandler.sendEmptyMessage(3);
            }
        });

        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                isLandscape ? (int)(97 * scale_h) : (int)(97 * scale_w),
                isLandscape ? (int)(39 * scale_h) : (int)(39 * scale_w));
        closeLayoutParams.topMargin = isLandscape ? (int)(20 * scale_h) : (int)(18 * scale_w);
        closeLayoutParams.bottomMargin = isLandscape ? (int)(20 * scale_h) : (int)(18 * scale_w);
        closeLayoutParams.rightMargin = isLandscape ? (int)(20 * scale_h) : (int)(18 * scale_w);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, frameBound_.getId());
        frameBound_.addView(closeTextView, closeLayoutParams);

        // 添加標題顯示到相對佈局
        frameBound_.addView(titleTextView, titleLayoutParams);

        // 添加性別選項
        int radio_w = width_ - (isLandscape ? (int)(120 * scale_w) : (int)(120 * scale_h));
        int radio_h = (int)(80 * scale_h);
        // Width leaves a margin of 120 scaled units; in landscape with scale_w 1.0 this is 600 -
        // 120 = 480.
        group = new CustomRadioGroup(activity,
                radio_w, radio_h, false);
        // 設置性別
        if (gender != 0) {
            // The group starts on the stored value; with gender 0 it starts on button index 0.
            group.setCheckedButton(gender);
        } else {
            group.setCheckedButton(0);
        }
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(
                radio_w,
                radio_h);
        // Needs the title id 5001 set above; without it the group would sit at the top of the
        // frame and overlap the title.
        groupParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        groupParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        groupParams.topMargin = isLandscape ? (int)(40 * scale_h) : (int)(40 * scale_w);

        // 灌入view
        frameBound_.addView(group,
                groupParams);
    }

    public void addBottomBar() {
        TextView saveTextView = new TextView(activity);
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)(60 * scale_h));
        saveParams.leftMargin = isLandscape ? (int)(24 * scale_w) : (int)(21 * scale_w);
        saveParams.rightMargin = isLandscape ? (int)(24 * scale_w) : (int)(21 * scale_w);
        saveParams.bottomMargin = isLandscape ? (int)(20 * scale_h) : (int)(23 * scale_h);
        // Pins the save button to the bottom; it works because frameBound_'s id 5000 is nonzero.
        saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, frameBound_.getId());
        saveTextView.setLayoutParams(saveParams);
        saveTextView.setText(KNPlatformResource.getInstance().getString(activity,
                "k9_dashboard_profile_save_button"));
        saveTextView.setGravity(Gravity.CENTER);
        saveTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
        saveTextView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
                true, true, true, true, 10f,
                0, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
        frameBound_.addView(saveTextView);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the group's current selection, not the value the panel was opened with.
                resetGender();
            }
        });
    }

    /**
     * Builds the request from the stored login and the selected index, shows progress, and sends
     * the request on a new Volley queue; results are handled in the listeners below.
     */
    public void resetGender() {
        GenderEditModel model = new GenderEditModel();
        model.setBasicParams();
        String uid = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        // getIndex must be called after createView, because group is only created in addTitleBar.
        model.setSex(group.getIndex());
        model.setUid(uid);
        model.setToken(token);

        // PROGRESS 效果
        handler.sendEmptyMessage(11);

        // Progress was shown by message 11 just above; the error listener and the response
        // listener each send 12 to hide it.
        KLog.d(TAG, model.toUrl());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(12);
                CommonDialog.onRequsetError(activity);
                volleyError.printStackTrace();
            }
        };

        // 建立 Post 參數
        Map<String, String> post = new HashMap<String, String>();

        // The POST map stays empty, so sex, uid and token reach the server only through the URL
        // from toUrl.
        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), post,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // PROGRESS 效果 下落
                        handler.sendEmptyMessage(12);

                        // 關閉本頁
                        mHandler.sendEmptyMessage(3);

                        // By this point the panel has already been asked to close for every
                        // response that arrives, so any error or logout dialog below appears after
                        // the close request.
                        KLog.d(TAG, response.toString());

                        if (response.has("error")) {
                            // optInt gives 0 for a value that is not a number, which is treated as
                            // success; 1 to 19 leads to logout, e.g. 3 logs out while 40 only
                            // shows the message.
                            int error = response.optInt("error");

                            // logout
                            if (error > 0 && error < 20) {
                                // The logout runs in the dialog callback, so it starts only after
                                // the user dismisses the dialog.
                                String msg = response.optString("msg");
                                CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                                    public void callback() {
                                        LoginController.getInstance().logout(activity, handler);
                                    }
                                }, false);
                                return;
                            }

                            String message = response.optString("msg");
                            switch (error) {
                                case 0:
                                    // success

                                    // 記錄頭像縮圖
                                    String thumb = response.optString("thumb");
                                    // An empty or missing thumb leaves the previously stored thumb
                                    // in place.
                                    if (!TextUtils.isEmpty(thumb)) {
                                        PreferenceUtils.saveString(activity, "thumb", thumb);
                                    }
                                    // 更新個人資料
                                    Intent data1 = new Intent();
                                    // The profile shows model.getSex(), the value that was sent,
                                    // rather than a value read back from the response.
                                    data1.putExtra("gender", model.getSex());
                                    activity.cnProfileView.updateView("Gender", data1);
                                    // Forces a redraw so the new gender is visible at once.
                                    activity.cnProfileView.getFrameBound().invalidate();

                                    break;
                                default:
                                    // Any other code, including negative ones, shows the server
                                    // message, or an empty one if it is missing.
                                    CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
                                    break;
                            }
                        } else {
                            // A body without an "error" key gets the server-error dialog and
                            // leaves the profile unchanged.
                            CommonDialog.onServerError(activity);
                        }
                    }
                },
                errorListener);
        // Each save creates and starts its own queue on the root activity's application context.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(
                KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

    public RelativeLayout getFrameBound() {
        return frameBound;
    }

}
