/*
 * Builds and shows a modal share dialog for one ThirdShareItem. The dialog is a titled panel with
 * a close button and a row of three icons. Each icon hands the item to Share.shareText as a
 * Facebook, email or SMS share and then dismisses the dialog. The constructor reads the screen
 * size once to derive scale factors against a 750 x 1334 design size, taking orientation from
 * whichever side is longer. createView must run before the other builders, because it creates the
 * dialog and the frameBound panel that addTitleBar, addContent and addButtons add their views to;
 * getFrameBound and getParams return null until then.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.api.share.ThirdShareItem;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class ShareView {
	private Activity context;
	private Dialog dialog;
	/**
	 * Panel size in pixels, set by createView from the 520 x 324 design size; the title bar, title
	 * line and icon row span this width.
	 */
	private int width;
	private int height;
	/**
	 * Ratios of screen pixels to the design size, set by getScale: in landscape the long side is
	 * divided by 1334 and the short side by 750, and in portrait the other way round.
	 */
	private float scale_w;
	private float scale_h;
	private String text;
	private Handler handler;
	/**
	 * True when the screen is wider than tall; sizes chosen by this flag use scale_h in landscape
	 * and scale_w in portrait, so both cases scale with the screen's short side over 750.
	 */
	private boolean isLandscape;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private ListView updateTextList;
	/**
	 * Payload passed unchanged to Share.shareText by each of the three icons.
	 */
	private ThirdShareItem item;
	
	/**
	 * Third Party Share View
	 * @param activity
	 */
	public ShareView(Activity activity, ThirdShareItem item){
		this.context = activity;
		this.item = item;
		// Scale factors are fixed here, so a rotation after construction does not change the sizes
		// createView computes.
		initMeasure();
	}
	
	private void initMeasure(){
		getScale();
	}
	
	public RelativeLayout getFrameBound(){
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams(){
		return frameBoundParams;
	}
	
	public void createView(){
		// The dialog style is resolved by name at runtime through KNPlatformResource.
		int style = KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog");
        dialog = new Dialog(context, style);
        //Init Measurement
        width = isLandscape ? (int)(520 * scale_h) : (int)(520 * scale_w);
        height = isLandscape ? (int)(324 * scale_h) : (int)(324 * scale_w);
        frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width,height);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_dashboard_gamedetail_sharebackground"));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		
		// Children are drawn in the order they are added, so the close button and icon row added
		// last sit above the title bar, line and list.
		addTitleBar();
		addContent();
		addButtons();
		
		// The panel goes in with a new params object of the same size; frameBoundParams is only
		// handed out through getParams.
		dialog.addContentView(getFrameBound(), new RelativeLayout.LayoutParams(width, height));
		dialog.show();
	}
	
	public void addTitleBar(){
		final int title_w = width;
		final int title_h = isLandscape ? (int)(74 * scale_h) : (int)(74 * scale_h);
		
		int titleText_h = isLandscape ? (int)(80 * scale_h) : (int)(80 * scale_w);
		//The Layout of Title Bar
		RelativeLayout titleBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsTitleBar = new RelativeLayout.LayoutParams(title_w, title_h);
		//Update Title TextView
		TextView updateTitleText = new TextView(context);
		updateTitleText.setText(KNPlatformResource.getInstance().getString(context, "k9_gamedetail_share"));
		updateTitleText.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		updateTitleText.setTextSize(0, isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_28 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_28 * scale_h));
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title text sits 15 design units in from the panel's top-left corner.
		paramsTitle.leftMargin = isLandscape ? (int)(15 * scale_h) : (int)(15 * scale_w);
		paramsTitle.topMargin = isLandscape ? (int)(15 * scale_h) : (int)(15 * scale_w);
		titleBar.addView(updateTitleText, paramsTitle);
		//Update Title Line
		RelativeLayout titleLine = new RelativeLayout(context);
		titleLine.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_gamedetail_share_line"));
		// A 2-unit rule spanning the full panel width, placed 70 units from the top, inside the
		// lower edge of the 74-unit title bar.
		RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams(width, (int)(2 * scale_h));
		paramsLine.topMargin = (int)(70 * scale_h);
		
		//Adjust Hierarchy
		frameBound.addView(titleBar,paramsTitleBar);
		frameBound.addView(titleLine, paramsLine);
	}
	
	public void addContent(){
		// The list is 70 units narrower than the panel and centred horizontally, and it starts 100
		// units down, below the title line.
		final int list_w = (int)(width - 70 * scale_w);
		final int list_h = (int)(270 * scale_h);
		//Update Text list
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(list_w, list_h);
		listParams.topMargin = (int)(100 * scale_h);
		listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		updateTextList = new ListView(context);
		
		RelativeLayout headerText = new RelativeLayout(context);
		headerText.setLayoutParams(new AbsListView.LayoutParams(list_w, (int) (20 * scale_h)));
		RelativeLayout footerText = new RelativeLayout(context);
		footerText.setLayoutParams(new AbsListView.LayoutParams(list_w, (int) (20 * scale_h)));
		
		//Adjust hierarchy
		updateTextList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setDividerHeight(0);
		updateTextList.setCacheColorHint(0);
		updateTextList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setVerticalScrollBarEnabled(false);
		updateTextList.setHorizontalScrollBarEnabled(false);
		frameBound.addView(updateTextList, listParams);
	}
	
	public void addButtons(){
		final int share_w = width;
		// The icon row is 254 units tall and each icon is a 92-unit square.
		final int share_h = isLandscape ? (int)(254 * scale_h) : (int)(254 * scale_w);
		final int share_mt = isLandscape ? (int)(39 * scale_h) : (int)(39 * scale_w);
		
		final int button_w = isLandscape ? (int)(92 * scale_h) : (int)(92 * scale_w);
		final int button_h = isLandscape ? (int)(92 * scale_h) : (int)(92 * scale_w);
		
		// The close button is 88 x 39 units and pinned to the panel's top-right corner, with a
		// 15-unit inset in landscape and a 10-unit inset in portrait.
		RelativeLayout.LayoutParams closeParams  =new RelativeLayout.LayoutParams(isLandscape ? (int)(88 * scale_h) : (int)(88 * scale_w),isLandscape ? (int)(39 * scale_h) : (int)(39 * scale_w));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.rightMargin = isLandscape ? (int)(15 * scale_h) : (int)(10 * scale_w);
		closeParams.topMargin = isLandscape ? (int)(15 * scale_h) : (int)(10 * scale_w);
		CustomButton Button_close = new CustomButton(context);
		Button_close.setText(KNPlatformResource.getInstance().getString(context, "k9_close_key_text"));
		Button_close.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		Button_close.setTextSize(0,  isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		// The rounded background gets the same orientation flag and both scales as the rest of the
		// panel, so its corners and stroke size match the other sizes here.
		UIUtils.setRoundCornerBackgroundDrawable(Button_close, isLandscape, scale_w, scale_h,
				UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, 
				UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		frameBound.addView(Button_close, closeParams);
		
		RelativeLayout shareView = new RelativeLayout(context);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(share_w, share_h);
		// The row starts 70 units down, level with the title line, so the icons sit below the
		// title.
		buttonParams.topMargin = (int)(70 * scale_h);
			LinearLayout LinearLayout1st = new LinearLayout(context);
			LinearLayout1st.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout facebook = new LinearLayout(context);
				facebook.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams facebookParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)share_h);
				facebookParams.gravity = Gravity.CENTER;
				// Each of the three cells has weight 1, so the row's width is split into three
				// equal parts, and each cell centres its icon through its gravity.
				facebookParams.weight = 1;
				ImageView facebook_icon = new ImageView(context);
				facebook_icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_gamedetail_shareto_facebook"));
				RelativeLayout.LayoutParams icon_facebookParams = new RelativeLayout.LayoutParams(button_w, button_h);
				icon_facebookParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				facebook_icon.setLayoutParams(icon_facebookParams);
				facebook.addView(facebook_icon);
				LinearLayout mail = new LinearLayout(context);
				mail.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams mailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)share_h);
				mailParams.gravity = Gravity.CENTER;
				mailParams.weight = 1;
				ImageView mail_icon = new ImageView(context);
				mail_icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_gamedetail_shareto_email"));
				RelativeLayout.LayoutParams icon_mailParams = new RelativeLayout.LayoutParams(button_w, button_h);
				icon_mailParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mail_icon.setLayoutParams(icon_mailParams);
				mail.addView(mail_icon);
				LinearLayout sms = new LinearLayout(context);
				sms.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams smsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)share_h);
				smsParams.gravity = Gravity.CENTER;
				smsParams.weight = 1;
				ImageView sms_icon = new ImageView(context);
				sms_icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_gamedetail_shareto_sms"));
				RelativeLayout.LayoutParams icon_smsParams = new RelativeLayout.LayoutParams(button_w, button_h);
				icon_smsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				sms_icon.setLayoutParams(icon_smsParams);
				sms.addView(sms_icon);

				LinearLayout1st.addView(facebook, facebookParams);
				LinearLayout1st.addView(mail, mailParams);
				LinearLayout1st.addView(sms, smsParams);
				//Adjust hierarchy
				shareView.addView(LinearLayout1st,new LinearLayout.LayoutParams(share_w, share_h));
		frameBound.addView(shareView,buttonParams);
		
		// Closing only dismisses the dialog; no share is started.
		Button_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		//Share to Facebook
		facebook.setOnClickListener(new LinearLayout.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The share is started before the dialog is dismissed, and the type passed here is
				// the only thing that differs between the three icons.
				Share.shareText(context, item,Share.ShareType.FACEBOOK);
				dialog.dismiss();
			}
		});
		//Share by E-Mail
		mail.setOnClickListener(new LinearLayout.OnClickListener(){
			@Override
			public void onClick(View v) {
				Share.shareText(context, item,Share.ShareType.EMAIL);
				dialog.dismiss();
			}		
		});
		//Share by SMS
		sms.setOnClickListener(new LinearLayout.OnClickListener(){
			@Override
			public void onClick(View v) {
				Share.shareText(context, item,Share.ShareType.SMS);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Reads the current display size in pixels. Example: a 2560 x 1440 screen is landscape, giving
	 * scale_w 2560/1334 ≈ 1.919 and scale_h 1440/750 = 1.92. A square screen counts as portrait
	 * because the comparison is strict.
	 */
	private void getScale(){
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		int W = displaysMetrics.widthPixels;
		int H = displaysMetrics.heightPixels;
		
		if(displaysMetrics.heightPixels < displaysMetrics.widthPixels){
			scale_w = (float)W /(float) 1334f;
			scale_h = (float) H/(float) 750f;
			isLandscape = true;
		}else{
			scale_w = (float)W/(float)750f;
			scale_h = (float)H/(float)1334f;
			isLandscape = false;
		}
	}
}
