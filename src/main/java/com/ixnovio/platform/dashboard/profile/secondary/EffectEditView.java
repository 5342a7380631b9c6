/*
 * Shows a panel where the signed-in user picks an avatar effect from a three-column grid and saves
 * the choice to the server. The constructor sizes the panel, createView builds the frames and
 * calls addTitleBar, which also fills the grid, and getFrameBound hands back the finished outer
 * layout. A tap on an unlocked grid cell goes through onItemClick to setEffect, which posts the
 * change and reports back through three handlers. handler receives progress show/hide and logout,
 * mHandler is asked to close the panel, and profileHandler receives the chosen effect.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.EffectAdapter;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.EffectInfoModel;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.EffectUtil;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EffectEditView implements AdapterView.OnItemClickListener {

    private String TAG = "EffectEditView";

    private KNPlatformDashboardActivity activity;
    /**
     * Messages sent here: 11 and 12 to handler around each request, 8 to mHandler from the close
     * button and after a saved effect, and a message with arg1 9 to profileHandler.
     */
    private Handler handler, mHandler, profileHandler;
    private RelativeLayout frameBound, frameBound_;
    private boolean isLandscape;
    private float scale_w, scale_h;
    private int width_, height_;
    private EffectUtil effectUtil;
    /**
     * Filled in addTitleBar and shared by the adapter and onItemClick, so a grid position indexes
     * the same entry in both.
     */
    private List<EffectInfoModel> list;

    public EffectEditView(KNPlatformDashboardActivity activity,
                          Handler handler, Handler mHandler, Handler profileHandler){
        this.activity = activity;
        this.handler = handler;
        this.mHandler = mHandler;
        this.profileHandler = profileHandler;
        this.isLandscape = activity.isLandscape();
        this.scale_w = activity.getWidthScale();
        this.scale_h = activity.getHeightScale();
        // The two scales swap with orientation; for example, landscape with scale_w 1.5 and
        // scale_h 2.0 gives width_ 900 and height_ 1000.
        this.width_ = isLandscape ? (int)(600 * scale_w) : (int)(600 * scale_h);
        this.height_ = isLandscape ? (int)(500 * scale_h) : (int)(500 * scale_w);
    }

    /**
     * The inner frame must exist before addTitleBar runs, because that method reads its id and
     * adds children to it.
     */
    public void createView() {
        RelativeLayout.LayoutParams frameboundParams = new RelativeLayout.LayoutParams(width_, height_);
        frameBound = new RelativeLayout(activity);
        frameBound.setLayoutParams(frameboundParams);

        frameBound_ = new RelativeLayout(activity);
        frameBound_.setLayoutParams(frameboundParams);
        // The id must be nonzero, since addTitleBar passes it as the value of a parent-alignment
        // rule, and RelativeLayout treats a zero value as the rule being off.
        frameBound_.setId(5022);

        addTitleBar();

        frameBound.addView(frameBound_);
    }

    public void addTitleBar() {
        // 添加標題
        TextView titleTextView = new TextView(activity);
        // The grid is placed BELOW this id, so the id must stay set and unique inside frameBound_.
        titleTextView.setId(5023);
        titleTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_effect"));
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
                isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_25 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_25 * scale_h));
        UIUtils.setRoundCornerBackgroundDrawable(closeTextView, isLandscape,
                scale_w, scale_h,
                UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
                UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the panel without saving anything; the same message is sent after a
                // successful save.
                mHandler.sendEmptyMessage(8);
            }
        });

        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                isLandscape ? (int)(97 * scale_h) : (int)(97 * scale_w),
                isLandscape ? (int)(39 * scale_h) : (int)(39 * scale_w));
        closeLayoutParams.topMargin = isLandscape ? (int)(20 * scale_h) : (int)(18 * scale_w);
        closeLayoutParams.bottomMargin = isLandscape ? (int)(20 * scale_h) : (int)(18 * scale_w);
        closeLayoutParams.rightMargin = isLandscape ? (int)(20 * scale_h) : (int)(18 * scale_w);
        // ALIGN_PARENT_RIGHT only tests whether the value is nonzero, so the frame id 5022 acts as
        // true here.
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, frameBound_.getId());
        frameBound_.addView(closeTextView, closeLayoutParams);

        // 添加標題顯示到相對佈局
        frameBound_.addView(titleTextView, titleLayoutParams);

        // 添加內容佈局
        effectUtil = new EffectUtil(activity);
        // The adapter and onItemClick both read this same list, so it must not be replaced without
        // also rebuilding the adapter.
        list = effectUtil.getEffectList();

        GridView view = new GridView(activity);
        EffectAdapter adapter = new EffectAdapter(activity, list);
        view.setOnItemClickListener(this);
        // Three fixed columns stretched to fill the width; a transparent selector and cache hint
        // hide the default highlight when a cell is pressed.
        view.setNumColumns(3);
        view.setHorizontalSpacing(1);
        view.setVerticalSpacing(1);
        view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        view.setCacheColorHint(0);
        view.setSelector(new ColorDrawable(0));

        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        gridParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        gridParams.topMargin = isLandscape ? (int)(5 * scale_h) : (int)(5 * scale_h);
        gridParams.leftMargin = isLandscape ? (int)(12 * scale_w) : (int)(12 * scale_h);
        gridParams.rightMargin = isLandscape ? (int)(12 * scale_w) : (int)(12 * scale_h);
        gridParams.bottomMargin = isLandscape ? (int)(5 * scale_h) : (int)(5 * scale_h);
        view.setLayoutParams(gridParams);
        view.setGravity(Gravity.CENTER);
        view.setAdapter(adapter);

        // 灌入view
        frameBound_.addView(view);
    }

    /**
     * Null until createView has run.
     */
    public RelativeLayout getFrameBound() {
        return frameBound;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position comes from the grid built on the same list, so it is always a valid index into
        // it.
        EffectInfoModel model = list.get(position);
        if (model.isLocked()) {
            // 鎖定，忽略点击
        } else {
            // 未鎖定，設定新表情
            setEffect(model);
        }
    }

    /**
     * Builds the request model from the stored login, shows progress, then sends the request on a
     * new Volley queue; all results arrive later in the listeners below.
     */
    public void setEffect(final EffectInfoModel effect) {
        EffectEditModel model = new EffectEditModel();
        model.setBasicParams();
        // An empty string is used when no login is stored, and the request is still sent with it.
        String uid = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        model.setUid(uid);
        model.setToken(token);
        model.setEffect(effect.getName());

        // PROGRESS 效果
        handler.sendEmptyMessage(11);

        // Progress was already shown by message 11 just above, and every path through the
        // listeners below sends 12 to hide it again.
        KLog.d(TAG, model.toUrl());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure: hide progress first, then show the generic
                // request-error dialog.
                handler.sendEmptyMessage(12);
                CommonDialog.onRequsetError(activity);
                volleyError.printStackTrace();
            }
        };

        // 建立 Post 參數
        Map<String, String> post = new HashMap<String, String>();

        // The POST map stays empty; every parameter goes to the server through the URL built by
        // toUrl.
        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), post,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // PROGRESS 效果 下落
                        handler.sendEmptyMessage(12);

                        KLog.d(TAG, response.toString());

                        // A body with no "error" key gets the server-error dialog and changes
                        // nothing.
                        if (response.has("error")) {
                            // optInt gives 0 when the value is not a number, which takes the
                            // success case; codes 1 to 19 force logout after the dialog, e.g. 5
                            // logs out while 25 only shows the message.
                            int error = response.optInt("error");

                            // logout
                            if (error > 0 && error < 20) {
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

                                    // 記錄表情
                                    PreferenceUtils.saveString(activity, new EffectEditModel().getPath(),effect.getName());

                                    // 更新頭像
                                    Message msg = new Message();
                                    // The receiver reads arg1, not what, to tell this message
                                    // apart; obj carries the whole effect model so the avatar can
                                    // be redrawn.
                                    msg.arg1 = 9;
                                    msg.obj = effect;
                                    profileHandler.sendMessage(msg);

                                    // 關閉本頁
                                    mHandler.sendEmptyMessage(8);
                                    // The chosen name is stored locally before the panel closes,
                                    // so a later read of that key sees the new effect.
                                    break;
                                default:
                                    // Any other code, including negative ones, shows the server
                                    // message, or an empty one if it is missing.
                                    CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
                                    break;
                            }
                        } else {
                            CommonDialog.onServerError(activity);
                        }
                    }
                },
                errorListener);
        // Each save builds and starts its own queue on the root activity's application context
        // rather than reusing an earlier one.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(
                KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }
}
