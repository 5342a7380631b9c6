/*
 * Renders a list of UpdateModel items, each as a rounded, outlined box built in code. Sizes and
 * text sizes come from the width, orientation and scale factors passed to the constructor, not
 * from layout resources, using the same short-axis scaling as the pre-login panels. An item with
 * an empty title shows only its text; otherwise a one-line title bar sits above the text.
 */
package com.ixnovio.platform.prelogin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;

import java.util.List;

public class UpdateAdapter extends ArrayAdapter<UpdateModel> {
  /**
   * The same list that is handed to ArrayAdapter, which getItem reads from.
   */
  List<UpdateModel> models;
  private int width;
  private int height;

  private float scale_w;
  private float scale_h;

  private boolean isLandscape;

  public UpdateAdapter(Context context, List<UpdateModel> models, boolean isLandscape, int width,
      int height, float scale_w, float scale_h) {
    super(context, 0, models);
    this.models = models;
    this.width = width;
    this.height = height;
    this.scale_w = scale_w;
    this.scale_h = scale_h;
    this.isLandscape = isLandscape;
  }

  /**
   * Builds a new row on every call without reusing convertView. The row width is fixed to width,
   * and its height wraps its children.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Get the data item for this position
    UpdateModel model = getItem(position);

    // Paddings use the short-axis scale: scale_h in landscape, scale_w in portrait.
    int text_p = isLandscape ? (int) (5f * scale_h) : (int) (5f * scale_w);
    int padding = isLandscape ? (int) (40f * scale_h) : (int) (40f * scale_w);

    RelativeLayout viewHolder = new RelativeLayout(getContext());
    AbsListView.LayoutParams params_viewHolder =
        new AbsListView.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
    viewHolder.setLayoutParams(params_viewHolder);

    // TextUtils.isEmpty treats both null and "" as empty, so either one selects the text-only
    // layout.
    if (TextUtils.isEmpty(model.getTitle())) {
      RelativeLayout.LayoutParams params_content =
          new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
      TextView content = new TextView(getContext());
      params_content.leftMargin = 0;
      params_content.topMargin = 0;
      content.setText(model.getText());
      // The minimum height is always scaled by scale_h. The 340 and 490 reference units equal the
      // titled layout's 70-unit title plus its 270 or 420 minimum, so both layouts share the same
      // overall minimum height.
      content.setMinHeight((int) ((isLandscape ? 340 : 490) * scale_h));
      content.setGravity(Gravity.TOP);
      content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          isLandscape ? (int) (UIUtils.SMALL_TEXT_SIZE * scale_h) : (int) (UIUtils.SMALL_TEXT_SIZE * scale_w));
      content.setPadding(padding, padding, padding, padding);
      content.setTextColor(UIUtils.BG_WHITE);
      viewHolder.addView(content, params_content);
      // Transparent fill with a stroked outline and a corner radius of 10.
      viewHolder.setBackgroundDrawable(
          UIUtils.getRoundCornerBackground(true, true, true, true, 10f, Color.TRANSPARENT,
              UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
    } else {
      int title_w = width;
      int title_h = (int) (70f * scale_h);
      int content_w = width;
      RelativeLayout.LayoutParams params_title =
          new RelativeLayout.LayoutParams(title_w, title_h);
      params_title.leftMargin = 0;
      params_title.topMargin = 0;
      TextView title = new TextView(getContext());
      title.setText(model.getTitle());
      // Bottom gravity on single-line text keeps the title on the bar's lower edge, next to the
      // content below it.
      title.setGravity(Gravity.LEFT | Gravity.BOTTOM);
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h)
              : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w));
      title.setTextColor(UIUtils.TEXT_SOLID_COLOR);
      title.setPadding(padding, 0, 0, 0);
      title.setSingleLine();
      viewHolder.addView(title, params_title);

      TextView content = new TextView(getContext());
      RelativeLayout.LayoutParams params_content =
          new RelativeLayout.LayoutParams(content_w, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params_content.leftMargin = 0;
      // The content starts directly under the 70-unit title bar.
      params_content.topMargin = title_h;
      content.setText(model.getText());
      content.setMinHeight((int) ((isLandscape ? 270 : 420) * scale_h));
      content.setGravity(Gravity.TOP);
      content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          isLandscape ? (int) (UIUtils.SMALL_TEXT_SIZE * scale_h) : (int) (UIUtils.SMALL_TEXT_SIZE * scale_w));
      content.setTextColor(UIUtils.BG_WHITE);
      // Only a small top padding here, because the title bar already provides the space above.
      content.setPadding(padding, text_p, padding, padding);
      viewHolder.addView(content, params_content);
      viewHolder.setBackgroundDrawable(
          UIUtils.getRoundCornerBackground(true, true, true, true, 10f, Color.TRANSPARENT,
              UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
    }
    return viewHolder;
  }
}
