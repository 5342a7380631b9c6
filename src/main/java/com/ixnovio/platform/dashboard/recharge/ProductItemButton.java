/*
 * Composite control that shows a count in bold italic at the left and an amount at the right,
 * pinned to opposite edges over a rounded grey background. Both texts are fixed in the constructor
 * and there are no setters.
 */
package com.ixnovio.platform.dashboard.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;

/**
 * 商品item list 的组合控件
 * 
 */
public class ProductItemButton extends RelativeLayout{
	private TextView left;
	private TextView right;
	
	public ProductItemButton(Context ctx, String num, String money)
	{
		super(ctx);
		
		this.setId(1399776);
		
		left = new TextView(ctx);
		
		/// first part of text style
		SpannableString attrNum = new SpannableString(num);
		// The span covers the whole num string, so the entire count is drawn bold italic.
		attrNum.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		left.setText(attrNum);

		right = new TextView(ctx);
		right.setText(money);
				
		RelativeLayout.LayoutParams left_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For ALIGN_PARENT rules any non-zero subject counts as true, so the id here only needs to
		// be non-zero.
		left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, this.getId());
		// Both margins are raw pixels of 20 and are not scaled for density.
		left_params.leftMargin = 20;
		
		RelativeLayout.LayoutParams right_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, this.getId());
		right_params.rightMargin = 20;
		
		// Rounded on all four corners with a radius of 10 and filled with a semi-transparent grey.
		this.setBackgroundDrawable(UIUtils.getRoundCornerButtonBackground(true, true, true, true, 10f, Color.parseColor("#cc999999")));
		
		this.addView(left, left_params);
		this.addView(right, right_params);
	}
	

}
