/*
 * Shows a number counting down toward zero by posting a Runnable on the view itself every interval
 * milliseconds. countDown starts or continues the chain, and each tick reschedules until count
 * reaches 0; the next tick then makes the view clickable and notifies the listener. reset cancels
 * the pending tick and restores the full count. onDraw paints a white circle behind the text,
 * which uses the same green as the background, so the digits stand out only over the circle.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class CountDownTextView extends TextView {
    private long total = 0, count = 0, interval = 0, elapsed = 0;
    private Paint paint;
    private OnCountDownComplete listener;
    private float cx, cy, radius;

    /**
     * 构造函数
     *
     * @param context Context
     * @param total   总的倒计时(秒)
     */
    public CountDownTextView(Context context, long total, final long interval, int textSize, OnCountDownComplete listener) {
        super(context);
        this.listener = listener;
        // Non-positive arguments fall back to 60 for total and 1000 ms for interval, so the tick
        // delay is never zero or negative.
        if (total <= 0) {
            this.total = 60;
            this.count = 60;
        } else {
            this.total = total;
            this.count = total;
        }
        if (interval <= 0) {
            this.interval = 1000;
        } else {
            this.interval = interval;
        }
        setClickable(false);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(UIUtils.BG_GREEN);
        setBackgroundColor(UIUtils.BG_GREEN);
        setText(String.valueOf(count));
        paint = new Paint();
        paint.setColor(Color.WHITE);
        UIUtils.setPaintAntiAlias(paint);
    }

    public void countDown() {
        this.postDelayed(countDonwTask, interval);
    }

    Runnable countDonwTask = new Runnable() {
        public void run() {
            // The tick that first sees count 0 ends the chain without reposting, so completion
            // fires one interval after 0 is displayed.
            if (count == 0) {
                setClickable(true);
                setBackgroundColor(UIUtils.BG_GREEN);
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                // Each tick adds interval to the elapsed time, and the count shows the whole seconds
                // left, floored at 0 so the counter always ends.
                elapsed += interval;
                // With total 60 and interval 500, the first tick gives elapsed 500 and count still
                // 60 (500 / 1000 = 0), and the second tick gives elapsed 1000 and count 59.
                count = Math.max(0, total - elapsed / 1000);
                setText(String.valueOf(count));
                countDown();
            }
        }
    };

    public void reset() {
        this.removeCallbacks(countDonwTask);
        setClickable(false);
        // Clearing elapsed matters because count is recomputed from it, so a restarted countdown
        // would otherwise resume from the old elapsed time.
        elapsed = 0;
        count = total;
        setText(String.valueOf(count));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Centre and radius are computed on the first draw, while cx is still 0, and reused
        // afterwards; a 64 px tall view gets a radius of 64 × 5/16 = 20 px.
        if (cx == 0) {
            cx = getWidth() / 2f;
            cy = getHeight() / 2f;
            radius = getHeight() * 5 / 16f;
        }
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
        super.onDraw(canvas);
    }

    public long getCount() {
        return count;
    }

    public interface OnCountDownComplete {
        void onComplete();
    }
}
