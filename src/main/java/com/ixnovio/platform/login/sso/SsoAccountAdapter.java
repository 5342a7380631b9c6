/*
 * Builds the rows of a list of single sign-on accounts. Each row shows the icon of the app that
 * shared the account, the account's user name and an edit icon. Tapping anywhere on a row passes
 * that account to the SsoController singleton for login, using the Activity and Handler given to
 * the constructor. Every size in a row is a fixed fraction of the width and height passed in, so
 * rows scale with the box the caller reserves. Views are built once per new row and then recycled
 * through a ViewHolder kept in the view's tag, so on reuse only the data is rebound.
 */
package com.ixnovio.platform.login.sso;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class SsoAccountAdapter extends ArrayAdapter<SsoModel> {

	private Activity activity;
    private Handler handler;
    /**
     * Reference box size from the caller. All row dimensions are fractions of these two values,
     * and getView reads them again for the edit icon.
     */
    private int width_;
    private int height_;
    
	/**
	 * Resource id 0 is passed because getView builds every row in code and never inflates a
	 * layout. The models list becomes the adapter's backing data for getItem.
	 */
	public SsoAccountAdapter(Activity activity, Handler handler, List<SsoModel> models, int width, int height) {
		super(activity, 0, models);
		this.activity = activity;
		this.handler = handler;
		this.width_ = width;
		this.height_ = height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so reuse skips all the
		// building below. This depends on every row having been made by the else branch.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			// The three column widths are 4/15, 79/150 and 7/50 of width_, and they sum to 140/150
			// = 14/15, the row width. For example, width_ = 300 gives a 280-px row split 80 + 158
			// + 42. With height_ = 600 the row and each column are 7/30 of that, 140 px tall.
			int width = (int)(width_ * 14 / 15.0f);
            int height = (int)(height_ * 7 / 30.0f);
            int ic_w = (int)(width_ * 4 / 15.0f);
            int ic_h = (int)(height_ * 7 / 30.0f);
            int icon_w = (int)(width_ / 5.0f);
            int icon_h = (int)(height_ / 5.0f);
            int text_w = (int)(width_ * 79 / 150.0f);
            int text_h = (int)(height_ * 7 / 30.0f);
            int button_w = (int)(width_  * 7 / 50.0f);
            int button_h = (int)(height_ * 7 / 30.0f);
            int bicon_w = (int)(width_ * 11 / 150.0f);
            int bicon_h = (int)(height_ * 11 / 150.0f);
            // The user name's text size is one twentieth of height_, so height_ = 600 gives 30 px.
            int word_h = (int)(height_ / 20.0f);
            
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.HORIZONTAL);
            // The row is returned straight to the list, so it needs AbsListView.LayoutParams
            // rather than its own layout's params.
            itemView.setLayoutParams(new AbsListView.LayoutParams(width, height));

            ImageView gameIcon = new ImageView(getContext());

            RelativeLayout icon_layout = new RelativeLayout(getContext());
            icon_layout.setLayoutParams(new RelativeLayout.LayoutParams(ic_w,ic_h));
            icon_layout.setBackgroundColor(0);

            RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(icon_w,icon_h);
            // The icon is inset by 1/30 of the width and 1/60 of the height inside its 4/15-wide
            // cell. With width_ = 300 that is a 10-px left margin.
            iparams.leftMargin = (int)(width_ * 1 / 30f);
            iparams.topMargin = (int)(height_ * 1 / 60f);
            icon_layout.addView(gameIcon, iparams);
            holder.gameIcon = gameIcon;

            TextView username = new TextView(getContext());
            username.setGravity(android.view.Gravity.LEFT|android.view.Gravity.CENTER_VERTICAL);
            username.setTextColor(UIUtils.TEXT_COLOR);
            // The size is in raw pixels, so the text tracks the computed row height instead of the
            // user's font scaling.
            username.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_h);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(text_w,text_h);

            username.setLayoutParams(lparams);
            username.setBackgroundColor(0);
            holder.username = username;

            RelativeLayout button_layout = new RelativeLayout(getContext());
            button_layout.setLayoutParams(new RelativeLayout.LayoutParams(button_w,button_h));

            RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(bicon_w,bicon_h);
            bparams.leftMargin = (int)(width_ * 1 / 30f);
            bparams.topMargin = (int)(height_ *2 / 25f);
            
            ImageView view = new ImageView(getContext());
            view.setBackgroundColor(0);
            button_layout.addView(view, bparams);
            button_layout.setBackgroundColor(0);
            holder.view = view;


            itemView.addView(icon_layout);
            itemView.addView(username);
            itemView.addView(button_layout);
            // The row background comes from StatefulView, built with white and
            // UIUtils.BG_LIST_PRESSED at the row's own size.
            itemView.setBackgroundDrawable(new StatefulView(getContext()).getGrayListViewDrawableButton(Color.WHITE, UIUtils.BG_LIST_PRESSED, width, height));
            convertView = itemView;
            convertView.setTag(holder);
		}
		final SsoModel model = getItem(position);
		Drawable icon = null;
		// The icon is looked up from the package that supplied the token. If that package is no
		// longer installed, NameNotFoundException is printed and icon stays null, so the ImageView
		// is not updated for this bind.
		String pkgName = model.getPackageName();
		try {
			PackageManager pkgManager = getContext().getPackageManager();
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(pkgName, 0);
			icon = pkgManager.getApplicationIcon(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(icon != null)
			holder.gameIcon.setImageDrawable(icon);
		holder.username.setText(model.getUsername());
		// These are recomputed with the same fractions as in the build branch, because the holder
		// stores no sizes.
		int bicon_w = (int)(width_ * 11 / 150.0f);
        int bicon_h = (int)(height_ * 11 / 150.0f);
		StatefulView setimg = new StatefulView(getContext());
		// The three resource ids are the edit icon's normal image followed by its pressed image
		// twice. They are looked up by name through KNPlatformResource.
		StateListDrawable drawable = setimg.setbg(new Integer[]{
                    KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_sso_edit_icon"), 
                    KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_sso_edit_pressed_icon"), 
                    KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_sso_edit_pressed_icon")}, bicon_w, bicon_h);
		holder.view.setBackgroundDrawable(drawable);
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so a tap always logs in with the model shown now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SsoController.getInstance().ssoLogin(activity, handler, model);
			}
		});
		return convertView;

	}

	/**
	 * Holds the three views that change per position, so rebinding needs no view lookups.
	 */
	static class ViewHolder {
		ImageView gameIcon;
		TextView username;
		ImageView view;
	}
}
