/*
 * Draws a centred row of page-indicator dots: the current page in solid white and the others in
 * translucent white. Nothing is drawn until notifyDraw supplies the page index and count and
 * requests a redraw.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnovio.platform.helper.ui.UIUtils;

public class IndicatorLinearLayout extends View {
    private int currentScreenIndex;
    private int childCount;
    private static final int defautIndicatorColor = Color.parseColor("#90ffffff");
    private static final int curIndicatorColor = Color.WHITE;
    private boolean notified = false;
    private float radius = 8f;
    private float margin = 10f;

    /**
     * Only this constructor scales the dot radius and gap; the XML constructors keep 8 and 10
     * pixels.
     */
    public IndicatorLinearLayout(Context context, float scale) {
        super(context);
        setWillNotDraw(false);
        radius *= scale;
        margin *= scale;
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * An index outside 0 to childCount - 1 leaves every dot dim, and a count of 0 draws nothing.
     */
    public void notifyDraw(int currentScreenIndex, int childCount) {
        this.currentScreenIndex = currentScreenIndex;
        this.childCount = childCount;
        notified = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (notified) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // Each dot takes 2 * (radius + margin), so the row is centred and the first centre
            // sits half a slot in. With w 300, radius 8, margin 10 and 3 dots, the centres are
            // 114, 150 and 186.
            float midX = w / 2f - (radius + margin) * 2 * childCount / 2f + radius + margin;
            float midY = h / 2f;

            canvas.save();
            Paint paint = new Paint();
            for (int i = 0; i < childCount; ++i) {
                if (i == currentScreenIndex) {
                    paint.setColor(curIndicatorColor);
                    UIUtils.setPaintAntiAlias(paint);
                    canvas.drawCircle(midX, midY, radius, paint);
                } else {
                    paint.setColor(defautIndicatorColor);
                    UIUtils.setPaintAntiAlias(paint);
                    canvas.drawCircle(midX, midY, radius, paint);
                }
                midX += (radius + margin) * 2;
            }
            canvas.restore();
        }
    }
}
