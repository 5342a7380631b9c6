/*
 * Lays out three circular radio buttons in one row, for other, male and female, each followed by
 * its label, and keeps exactly one of them checked. The constructor places every button and label
 * by absolute left margins computed from the given width and height, and starts with the first
 * button checked. Touches choose a button by horizontal position and go through setCheckedButton,
 * which also stores the index that getIndex returns.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.resource.KNPlatformResource;

@SuppressLint("ViewConstructor")
public class CustomRadioGroup extends RelativeLayout{
	private CircleRadioButton2 NA;
	private TextView NAText;
	private CircleRadioButton2 male;
	private CircleRadioButton2 female;
	private TextView maleText;
	private TextView femaleText;
	/**
	 * Starts at 0 to match the "other" button that the constructor checks.
	 */
	private int index = 0;
	public CustomRadioGroup(Context context, int width_,int height_,boolean isLogin) {
		super(context);
		// All sizes derive from the row's height and width. For width 900 and height 120 the
		// button is 50, each label is 225 wide, margin is 275, text is 45 px and padding is 15.
		int radioBtnSize=(int) (height_ * 5 / 12.0f);
		int textWidth=(int) (width_ / 4.0f);
		int margin=textWidth+radioBtnSize;//默认按钮间的左右间距等于按钮和文字宽的和
		int text_size=(int) (height_ * 3 / 8.0f);
		int padding=(int) (height_ / 8.0f);
		LayoutParams NATextParams=new LayoutParams(textWidth, height_);
		// The three pairs are centred on one sixth, one half and five sixths of the width.
		// Subtracting half of margin and half the padding gives the button's left edge, and the
		// label starts one button width further right. With the numbers above, the other button
		// sits at 5 and its label at 55, the male button at 305 and the female button at 605.
		NATextParams.leftMargin=(int) (width_/6.0-(margin)/2.0f-padding/2.0f+radioBtnSize);
		NATextParams.topMargin=0;
		LayoutParams NAParams=new LayoutParams(radioBtnSize, radioBtnSize);
		NAParams.leftMargin=(int) (width_/6.0-(margin)/2.0f-padding/2.0f);
		// Centres the button vertically in the row, here (120 - 50) / 2 = 35. The label instead
		// fills the full height and centres its text by gravity.
		NAParams.topMargin=(int) ((height_-radioBtnSize)/2.0f);
		NAText=new TextView(context);
		NAText.setSingleLine();
		NAText.setGravity(Gravity.LEFT|Gravity.CENTER);
		NAText.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
		NAText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_other"));
		// isLogin picks white text, otherwise black, and the same choice is repeated for all three
		// labels.
		NAText.setTextColor(isLogin?UIUtils.BG_WHITE:UIUtils.BG_BLACK);
		NAText.setPadding(padding,0,0,0);
		NA=new CircleRadioButton2(context);
		addView(NA, NAParams);
		NA.setChecked(true);
		addView(NAText,NATextParams);
		LayoutParams maleTextParams=new LayoutParams(textWidth, height_);
		maleTextParams.leftMargin=(int) (width_/2.0-margin/2.0f-padding/2.0f+radioBtnSize);
		maleTextParams.topMargin=0;
		LayoutParams maleParams=new LayoutParams(radioBtnSize, radioBtnSize);
		maleParams.leftMargin=(int) (width_/2.0-margin/2.0f-padding/2.0f);
		maleParams.topMargin=(int) ((height_-radioBtnSize)/2.0f);
		maleText=new TextView(context);
		maleText.setSingleLine();
		maleText.setGravity(Gravity.LEFT|Gravity.CENTER);
		maleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
		maleText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_male"));
		maleText.setTextColor(isLogin?UIUtils.BG_WHITE:UIUtils.BG_BLACK);
		maleText.setPadding(padding,0,0,0);
		male=new CircleRadioButton2(context);
		addView(male, maleParams);
		male.setChecked(false);
		addView(maleText,maleTextParams);
		LayoutParams femaleTextParams=new LayoutParams(textWidth, height_);
		femaleTextParams.leftMargin=(int) (width_*5/6.0-(margin)/2.0f-padding/2.0f+radioBtnSize);
		femaleTextParams.topMargin=0;
		LayoutParams femaleParams=new LayoutParams(radioBtnSize, radioBtnSize);
		femaleParams.leftMargin=(int) (width_*5/6.0-(margin)/2.0f-padding/2.0f);
		femaleParams.topMargin=(int) ((height_-radioBtnSize)/2.0f);
		femaleText=new TextView(context);
		femaleText.setSingleLine();
		femaleText.setGravity(Gravity.LEFT|Gravity.CENTER);
		femaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
		femaleText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_female"));
		femaleText.setTextColor(isLogin?UIUtils.BG_WHITE:UIUtils.BG_BLACK);
		femaleText.setPadding(padding,0,0,0);
		female=new CircleRadioButton2(context);
		addView(female, femaleParams);
		female.setChecked(false);
		addView(femaleText,femaleTextParams);
	}
	/**
	 * Any index other than 1 or 2 checks the first button, but the raw value is still stored, so
	 * getIndex returns it unchanged (for example 5).
	 */
	public void setCheckedButton(int index){
		this.index=index;
		switch (index) {
		case 0:
			NA.setChecked(true);
			male.setChecked(false);
			female.setChecked(false);
			break;
		case 1:
			NA.setChecked(false);
			male.setChecked(true);
			female.setChecked(false);
			break;
		case 2:
			NA.setChecked(false);
			male.setChecked(false);
			female.setChecked(true);
			break;
		default:
			NA.setChecked(true);
			male.setChecked(false);
			female.setChecked(false);
			break;
		}
	}
	public int getIndex(){
		return index;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press decides the choice. An x up to the first label's right edge selects 0, an
		// x from the female button's left edge onward selects 2, and anything between selects 1.
		// The press is consumed by returning true, and every other action gets the default
		// handling.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			if (event.getX()<=NAText.getRight()) {
				setCheckedButton(0);
			}else if (event.getX()>=female.getLeft()) {
				setCheckedButton(2);
			}else {
				setCheckedButton(1);
			}
		}else {
			return super.onTouchEvent(event);
		}
		return true;
	}

}
