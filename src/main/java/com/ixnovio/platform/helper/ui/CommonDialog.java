/*
 * Builds and shows a modal message box whose views are created in code and sized from the screen.
 * The retry flag chooses between one full-width button and two half-width buttons. The constructor
 * measures the display once into scale_s, and onCreate multiplies every layout constant by it.
 * Each button click dismisses the dialog and then calls onFirst or onSecond, empty hooks that
 * subclasses override to react. The static helpers look up localized strings through
 * KNPlatformResource and show single-button dialogs, one of them wiring the button to a callback
 * and optionally blocking the back key.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CommonDialog extends Dialog {
    private String button1, button2, text;
    /**
     * Multiplier applied to every layout constant in onCreate, set once by calcSize during
     * construction.
     */
    private float scale_s;
    /**
     * When true, onCreate lays out two buttons with button1 on the left and button2 on the right.
     * When false, only button1 is shown and button2 is ignored.
     */
    private boolean isRetried = false;

    public CommonDialog(Context context, String button1, String button2, String text, boolean retry) {
        super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "Theme.CommonDialog"));
        // calcSize runs before the fields are assigned but only needs the dialog's window, which
        // exists once the Dialog constructor has returned.
        calcSize();
        this.button1 = button1;
        this.button2 = button2;
        this.text = text;
        this.isRetried = retry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All sizes are design units multiplied by scale_s. At scale 1.0 the frame is 600x350, the
        // message fills the top 235 px, and the button row starts right below it, using 80 of the
        // remaining 115 px.
        int frame_w = (int) (600 * scale_s);
        int frame_h = (int) (350 * scale_s);
        int text_w = frame_w;
        int text_h = (int) (235 * scale_s);
        int btn_w = (int) (530 * scale_s);
        int half_btn_w = (int) (257 * scale_s);
        int btn_h = (int) (80 * scale_s);
        int text_padding = (int) (20 * scale_s);
        // Text sizes are applied in pixels (COMPLEX_UNIT_PX below), so they follow scale_s rather
        // than the system font-size setting.
        int text_size = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_s);
        int btn_text_size = (int) (UIUtils.BUTTON_TEXT_SIZE * scale_s);
        RelativeLayout frameBound = new RelativeLayout(getContext());
        LayoutParams frameParams = new LayoutParams(frame_w, frame_h);
        frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));// 底框
        LayoutParams textParams = new LayoutParams(text_w, text_h);
        textParams.leftMargin = 0;
        textParams.topMargin = 0;
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(UIUtils.BG_WHITE);
        textView.setPadding(text_padding, text_padding, text_padding, text_padding);
        frameBound.addView(textView, textParams);
        // button1 must be non-null here because its length is read for the bold span; in the
        // two-button branch button2 must be non-null too.
        if (!isRetried) {
            LayoutParams btnParams = new LayoutParams(btn_w, btn_h);
            // A 35-unit left margin plus the 530-unit width leaves 35 units on the right of the
            // 600-unit frame, which centres the single button.
            btnParams.leftMargin = (int) (35 * scale_s);
            btnParams.topMargin = text_h;
            TextView errorButton = new TextView(getContext());
            SpannableString spannableString = new SpannableString(button1);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, button1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            errorButton.setText(spannableString);
            errorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_text_size);
            errorButton.setGravity(Gravity.CENTER);
            errorButton.setTextColor(Color.WHITE);
            errorButton
                    .setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_error_dialog_full_button"));
            errorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss runs before the hook, so an override of onFirst or onSecond runs
                    // after the dialog has been asked to close.
                    dismiss();
                    onFirst();
                }
            });
            frameBound.addView(errorButton, btnParams);
        } else {
            LayoutParams btnParamsA = new LayoutParams(half_btn_w, btn_h);
            btnParamsA.leftMargin = (int) (35 * scale_s);
            btnParamsA.topMargin = text_h;
            LayoutParams btnParamsB = new LayoutParams(half_btn_w, btn_h);
            // Button B starts at 257 + 50 = 307 units, leaving a 15-unit gap after button A (35 to
            // 292). It ends at 564, so both halves sit 35 to 36 units from the frame edges.
            btnParamsB.leftMargin = (int) (half_btn_w + 50 * scale_s);
            btnParamsB.topMargin = text_h;
            TextView errorBtnA = new TextView(getContext());
            SpannableString spannableString = new SpannableString(button1);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, button1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            errorBtnA.setText(spannableString);
            errorBtnA.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_text_size);
            errorBtnA.setGravity(Gravity.CENTER);
            errorBtnA.setTextColor(Color.WHITE);
            errorBtnA.setBackgroundResource(KNPlatformResource.getInstance()
                    .getDrawableResourceId(getContext(), "k9_error_dialog_half_button"));
            errorBtnA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    onFirst();
                }
            });
            TextView errorBtnB = new TextView(getContext());
            SpannableString spannableString2 = new SpannableString(button2);
            spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, button2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            errorBtnB.setText(spannableString2);
            errorBtnB.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_text_size);
            errorBtnB.setGravity(Gravity.CENTER);
            errorBtnB.setTextColor(Color.WHITE);
            errorBtnB.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(
                    getContext(), "k9_error_dialog_half_button"));
            errorBtnB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    onSecond();
                }
            });
            frameBound.addView(errorBtnA, btnParamsA);
            frameBound.addView(errorBtnB, btnParamsB);
        }
        // Passing the frame size here fixes the dialog content at frame_w by frame_h instead of
        // letting it wrap its children.
        setContentView(frameBound, frameParams);
    }

    /**
     * Takes the longer screen side and divides it by 1136, so a 2272x1080 display gives scale_s =
     * 2.0 in either orientation.
     */
    public void calcSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
            scale_s = (float) displayMetrics.widthPixels / 1136;
        } else {
            scale_s = (float) displayMetrics.heightPixels / 1136;
        }
    }

    /**
     * 点击左边的按钮
     */
    public void onFirst() {
    }

    /**
     * 点击右边的按钮
     */
    public void onSecond() {
    }

    /**
     * 服务器错误
     */
    public static void onServerError(Activity context) {
        String ok = KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text");
        String text = KNPlatformResource.getInstance().getString(context, "k9_server_error");
        // Passing "" as button2 with retry false builds only the single OK button. Any exception
        // from constructing or showing the dialog is printed and swallowed, so callers get no
        // error back.
        try {
            new CommonDialog(context, ok, "", text, false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络请求错误
     */
    public static void onRequsetError(Activity context) {
        String ok = KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text");
        String text = KNPlatformResource.getInstance().getString(context, "k9_retry_by_network_error");
        try {
            new CommonDialog(context, ok, "", text, false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定错误信息
     */
    public static void onErrorCode(Activity context, String text) {
        String ok = KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text");
        try {
            new CommonDialog(context, ok, "", text, false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onErrorCodeWithCallback: 指定错误信息，一般可用作接口回调错误处理。
     *
     * @param text       文案。
     * @param callback   回调对象。
     * @param cancelable dialog是否可以cancel。
     */
    public static void onErrorCodeWithCallback(final Activity context, String text, final CommonDialogCallback callback,
            final boolean cancelable) {
        String ok = KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text");
        // Empty or null text skips the dialog and runs the callback at once, so callback must be
        // non-null on this path as well as when OK is clicked.
        if (TextUtils.isEmpty(text)) {
            callback.callback();
            return;
        }
        try {
            CommonDialog dialog = new CommonDialog(context, ok, "", text, false) {
                @Override
                public void onFirst() {
                    callback.callback();
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // A cancelable dialog handles keys normally. Otherwise only the BACK key-down
                    // is consumed, so the back press does not close the dialog, while the matching
                    // key-up and all other keys still pass through.
                    if (cancelable) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }

            };
            // With cancel and outside touches disabled, the user can close the dialog only with
            // the OK button, and that button runs the callback.
            if (!cancelable) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onErrorCodeWithCallback with only a message: no text shows the network error, no callback
     * does nothing on OK.
     */
    public static void onErrorOnlyMessageWithCallback(final Activity context, String text, final CommonDialogCallback callback,
            final boolean cancelable) {
        // Putting a no-op callback in place of null lets onErrorCodeWithCallback call callback()
        // without a null check on either of its paths.
        onErrorCodeWithCallback(context, TextUtils.isEmpty(text) ? KNPlatformResource.getInstance().getString(context, "k9_retry_by_network_error") : text,
                callback != null ? callback : new CommonDialogCallback() {
                    @Override
                    public void callback() {
                    }
                }, cancelable);
    }

    /**
     * Single-method listener that onErrorCodeWithCallback runs either at once for empty text or
     * after OK is clicked.
     */
    public static interface CommonDialogCallback {
        void callback();
    }

}
