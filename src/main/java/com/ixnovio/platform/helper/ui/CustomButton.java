/*
 * Provides a TextView styled as a button. Field initializers give a default rounded, outlined
 * background, centred gravity and a text colour; each constructor overrides some of these, and
 * init applies the final values. setRoundCornerBackgroundDrawable later swaps in a rounded
 * background that passes the same colour in both colour arguments.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class CustomButton extends TextView {

    private Drawable bgDrawable = UIUtils.getRoundCornerBackground(true, true, true, true, 4, 0x0, UIUtils.FAQ_TEXT_COLOR, 1);
    private int gravity = Gravity.CENTER;
    private int textColor = UIUtils.SEND_TEXT_COLOR;

    public CustomButton(Context context) {
        super(context);
        // Field initializers run before this body, so init applies the defaults unless a
        // constructor has already replaced them.
        init();
    }

    public CustomButton(Context context, Drawable bgDrawable) {
        super(context);
        this.bgDrawable = bgDrawable;
        init();
    }

    public CustomButton(Context context, Drawable bgDrawable, int gravity) {
        super(context);
        this.bgDrawable = bgDrawable;
        this.gravity = gravity;
        init();
    }

    public CustomButton(Context context, Drawable bgDrawable, int gravity, int textColor) {
        super(context);
        this.bgDrawable = bgDrawable;
        this.gravity = gravity;
        this.textColor = textColor;
        init();
    }

    private void init() {
        this.setBackgroundDrawable(bgDrawable);
        setGravity(gravity);
        setTextColor(textColor);
    }

    public void setRoundCornerBackgroundDrawable(float corner, int bgColor, int strokeWidth) {
        bgDrawable = UIUtils.getRoundCornerBackground(true, true, true, true, corner, bgColor, bgColor, strokeWidth);
        this.setBackgroundDrawable(bgDrawable);
    }
}
