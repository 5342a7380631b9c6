/*
 * Builds the password-change panel for the dashboard profile screen and sends the change to the
 * server. The constructor stores the activity, two handlers and the orientation and scale factors.
 * createView then makes an inner layout and fills it through addTitleBar and addBottomBar, which
 * add a close button, a title, old and new password fields and a save button. When both fields
 * pass validation, save calls submitPasswordEdit, which builds a PasswordEditModel from the stored
 * user id and token and sends it with Volley. The JSON error code then picks a success toast, a
 * logout dialog or an error dialog. Progress is reported by posting message 11 and then 12 to
 * _handler, and the panel is dismissed by posting message 4 to _mHandler.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

/**
 * Holds no layout until createView runs, so the view fields stay null until then.
 */
public class PasswordEditView2 {

    /**
     * Outer container handed out by getFrameBound; its only child is frameBound_.
     */
    private RelativeLayout frameBound;
    /**
     * Inner container that holds every control; its id 7000 is passed as the anchor argument to
     * the parent-alignment rules.
     */
    private RelativeLayout frameBound_;

    private EditText oldPwEditText;
    private EditText newPwEditText;

    /**
     * Supplies context, orientation, scale factors, strings and preferences for every view built
     * here.
     */
    private KNPlatformDashboardActivity _activity;
    /**
     * Receives 11 before the request and 12 once it ends either way; it is also passed to logout.
     */
    private Handler _handler;
    /**
     * Receives 4 from the close button and after every server response.
     */
    private Handler _mHandler;

    /**
     * Picks which scale factor each size and margin uses.
     */
    private boolean _isLandscape;
    private float _scale_w;
    private float _scale_h;
    private int _width_;
    private int _height_;
    private String TAG = "PasswordEditView2";

    public PasswordEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler mHandler) {
        this._activity = activity;
        this._handler = handler;
        this._mHandler = mHandler;
        _isLandscape = activity.isLandscape();
        _scale_w = activity.getWidthScale();
        _scale_h = activity.getHeightScale();

        // Base panel size is 600 by 368 units; with _scale_w 1.5 and _scale_h 2.0 it becomes 900
        // by 736 pixels.
        _width_ = (int) (600 * _scale_w);
        _height_ = (int) (368 * _scale_h);
    }

    public void createView() {
        RelativeLayout.LayoutParams frameboundParams = new RelativeLayout.LayoutParams(_width_, _height_);

        frameBound = new RelativeLayout(_activity);
        frameBound.setLayoutParams(frameboundParams);

        frameBound_ = new RelativeLayout(_activity);
        frameBound_.setLayoutParams(frameboundParams);
        // The id must be non-zero, because RelativeLayout treats a non-zero anchor on an
        // ALIGN_PARENT rule as true.
        frameBound_.setId(7000);

        // Both calls add children to frameBound_, so they must run after it is created above.
        addTitleBar();
        addBottomBar();

        // Attached last, after all controls are in place; frameBound is what callers place on
        // screen.
        frameBound.addView(frameBound_);
    }


    public void addTitleBar() {
        TextView titleTextView = new TextView(_activity);
        titleTextView.setId(7001);

        titleTextView.setText(KNPlatformResource.getInstance().getString(_activity, "k9_dashboard_profile_password"));
        titleTextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);

        // Text size follows width scale in landscape and height scale in portrait; the cast
        // truncates to whole pixels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_24*_scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24*_scale_h));

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, (int) (35 * _scale_h));
        // Landscape margins scale by height and portrait margins by width, so the gap stays
        // roughly constant against the shorter side.
        titleLayoutParams.leftMargin = _isLandscape ? (int) (22 * _scale_h) : (int) (20 * _scale_w);
        titleLayoutParams.topMargin = _isLandscape ? (int) (22 * _scale_h) : (int) (20 * _scale_w);
        titleLayoutParams.bottomMargin = _isLandscape ? (int) (22 * _scale_h) : (int) (20 * _scale_w);


        CustomButton closeTextView = new CustomButton(_activity);

        closeTextView.setText(KNPlatformResource.getInstance().getString(_activity, "k9_close_key_text"));
        closeTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24*_scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24*_scale_h));

        UIUtils.setRoundCornerBackgroundDrawable(closeTextView, _isLandscape, _scale_w, _scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR
                , UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

        closeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the same dismiss message that every server response posts.
                _mHandler.sendEmptyMessage(4);
            }
        });
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(_isLandscape ? (int) (97 * _scale_h) : (int) (97 * _scale_w), (_isLandscape ? (int) (39 * _scale_h) : (int) (39 * _scale_w)));
        closeLayoutParams.topMargin = _isLandscape ? (int) (20 * _scale_h) : (int) (18 * _scale_w);
        closeLayoutParams.bottomMargin = _isLandscape ? (int) (20 * _scale_h) : (int) (18 * _scale_w);
        closeLayoutParams.rightMargin = _isLandscape ? (int) (20 * _scale_h) : (int) (18 * _scale_w);
        // Uses the non-zero id 7000 as the true value, pinning the button to the right edge.
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, frameBound_.getId());


        // Order of adding does not affect placement here; the title is anchored only by its
        // margins.
        frameBound_.addView(closeTextView, closeLayoutParams);
        frameBound_.addView(titleTextView, titleLayoutParams);

        oldPwEditText = new EditText(_activity);
        // Gives the field an id so newPwEditText can be placed below it; the title's id 7001 plays
        // the same role for this field.
        oldPwEditText.setId(7002);
        oldPwEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*_scale_h);
        oldPwEditText.setHint(KNPlatformResource.getInstance().getString(_activity, "k9_reset_password_old_pwd_hint_text"));
        oldPwEditText.setHintTextColor(Color.rgb(78, 78, 78));
        oldPwEditText.setTextColor(Color.WHITE);
        oldPwEditText.setPadding((int) (15*_scale_h), (int) (10*_scale_h), (int) (10*_scale_h), (int) (10*_scale_h));
        RelativeLayout.LayoutParams oldPwParams = new RelativeLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, (int) (60 * _scale_h));
        oldPwParams.leftMargin = _isLandscape ? (int) (24 * _scale_w) : (int) (21 * _scale_w);
        oldPwParams.rightMargin = _isLandscape ? (int) (24 * _scale_w) : (int) (21 * _scale_w);
        oldPwParams.topMargin = _isLandscape ? (int) (20 * _scale_h) : (int) (23 * _scale_h);
        oldPwParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        oldPwEditText.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(_activity, "new_k9_edit_bg"));
        frameBound_.addView(oldPwEditText, oldPwParams);
        // Characters are hidden by the transformation method set on the next line.
        oldPwEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPwEditText.setTransformationMethod(new PasswordTransformationMethod());

        // Gets no id, since nothing is positioned relative to it.
        newPwEditText = new EditText(_activity);
        newPwEditText.setHint(KNPlatformResource.getInstance().getString(_activity, "k9_reset_password_new_pwd_hint_text"));
        newPwEditText.setHintTextColor(Color.rgb(78, 78, 78));
        newPwEditText.setTextColor(Color.WHITE);
        newPwEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*_scale_h);
        newPwEditText.setPadding((int) (15*_scale_h), (int) (10*_scale_h), (int) (10*_scale_h), (int) (10*_scale_h));
        RelativeLayout.LayoutParams newPwParams = new RelativeLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, (int) (60 * _scale_h));
        newPwParams.leftMargin = _isLandscape ? (int) (24 * _scale_w) : (int) (21 * _scale_w);
        newPwParams.rightMargin = _isLandscape ? (int) (24 * _scale_w) : (int) (21 * _scale_w);
        newPwParams.topMargin = _isLandscape ? (int) (20 * _scale_h) : (int) (23 * _scale_h);
        newPwParams.addRule(RelativeLayout.BELOW, oldPwEditText.getId());
        newPwEditText.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(_activity, "new_k9_edit_bg"));
        frameBound_.addView(newPwEditText, newPwParams);
        newPwEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Uses the shared singleton, while the old field uses a fresh instance; both mask text the
        // same way.
        newPwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void addBottomBar() {
        TextView saveTextView = new TextView(_activity);

        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, (int) (60 * _scale_h));
        saveParams.leftMargin = _isLandscape ? (int) (24 * _scale_w) : (int) (21 * _scale_w);
        saveParams.rightMargin = _isLandscape ? (int) (24 * _scale_w) : (int) (21 * _scale_w);
        saveParams.bottomMargin = _isLandscape ? (int) (20 * _scale_h) : (int) (23 * _scale_h);

        // The non-zero id 7000 makes this a true rule, so the save button sits at the bottom of
        // the fixed-height panel.
        saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, frameBound_.getId());

        saveTextView.setLayoutParams(saveParams);
        saveTextView.setText(KNPlatformResource.getInstance().getString(_activity, "k9_dashboard_profile_save_button"));
        saveTextView.setGravity(Gravity.CENTER);
        saveTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_27*_scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27*_scale_h));
        // Stroke is 2 pixels on scaled-up screens and 1 otherwise; for example, _scale_w 1.5 gives
        // 2 and 1.0 gives 1.
        int strokewidth = _scale_w > 1 ? 2 : 1;
        saveTextView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, 0, UIUtils.EDIT_TXT_COLOR_GREEN, strokewidth));


        frameBound_.addView(saveTextView);

        saveTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both fields must pass TextChecker and be non-empty before any request is sent;
                // otherwise the user sees a toast and nothing else happens.
                if (TextChecker.isPasswordValid(oldPwEditText.getText().toString()) && !TextUtils.isEmpty(oldPwEditText.getText().toString())
                        && TextChecker.isPasswordValid(newPwEditText.getText().toString()) && !TextUtils.isEmpty(newPwEditText.getText().toString()))
                    submitPasswordEdit();
                else {
                    String pwdInvalidText = KNPlatformResource.getInstance().getString(_activity, "k9_login_password_invalid_text");
                    Toast.makeText(_activity, pwdInvalidText, Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Sends the password change only when the new password field has text; an empty field returns
     * without a request or handler message.
     */
    public void submitPasswordEdit() {
        if (!TextUtils.isEmpty(newPwEditText.getText())) {
            PasswordEditModel model = new PasswordEditModel();
            model.setBasicParams();
            // Session values are read from preferences under the keys user_id and login_token and
            // sent with the request.
            String uid = PreferenceUtils.loadString(_activity, "user_id", "");
            String token = PreferenceUtils.loadString(_activity, "login_token", "");
            model.setUid(uid);
            model.setPwd(oldPwEditText.getText().toString());
            model.setNew_pwd(newPwEditText.getText().toString());
            model.setToken(token);
            // Posted before the request; each listener below posts 12, so every request that
            // completes is bracketed by 11 and 12.
            _handler.sendEmptyMessage(11);

            Response.ErrorListener mErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A transport failure ends progress and shows the generic request error, but
                    // does not post 4, so the panel stays open.
                    _handler.sendEmptyMessage(12);
                    CommonDialog.onRequsetError(_activity);
                    arg0.printStackTrace();
                }
            };

            // The full request is encoded in the URL from model.toUrl; the body argument is null.
            CustomVolleyRequest myRequest = new CustomVolleyRequest(model.toUrl(), null, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Every parsed response ends progress and dismisses the panel before the
                    // outcome is shown.
                    _handler.sendEmptyMessage(12);
                    _mHandler.sendEmptyMessage(4);
                    KLog.d(TAG, jsonObject.toString());

					/* Error Msg */

                    if (jsonObject.has("error")) {
                        int error = jsonObject.optInt("error");
                        String message = jsonObject.optString("msg");

                        // Codes 1 to 19 show the server message, and closing that dialog logs the
                        // user out; for example, error 5 leads to a dialog and then logout.
                        if (error > 0 && error < 20) {
                            String messageText = jsonObject.optString("msg");
                            CommonDialog.onErrorCodeWithCallback(_activity, messageText, new CommonDialogCallback() {
                                @Override
                                public void callback() {
                                    LoginController.getInstance().logout(_activity, _handler);
                                }
                            }, false);
                        } else {
                            switch (error) {
                                // Code 0 means success and shows a short toast; code 20 or any
                                // negative code goes to default.
                                case 0:
                                    String feedbackSuccessText = KNPlatformResource.getInstance().getString(_activity, "k9_feedback_succeed_text");
                                    Toast.makeText(_activity, feedbackSuccessText, Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    // A missing or empty msg is passed as an empty string.
                                    CommonDialog.onErrorCode(_activity, TextUtils.isEmpty(message) ? "" : message);
                                    break;
                            }
                        }
                    } else {
                        CommonDialog.onServerError(_activity);
                    }

                }
            }, mErrorListener);


            // A new queue is made on each submit from the root activity's application context, so
            // it does not hold this activity; start runs it after the request is added.
            RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
            mQueue.add(myRequest);
            mQueue.start();
        }
    }


    /**
     * Returns null until createView has run.
     */
    public RelativeLayout getFrameBound() {
        return frameBound;
    }


}
