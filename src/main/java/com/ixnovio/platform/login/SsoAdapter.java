/*
 * Supplies the list rows for single-sign-on entries, one per SsoModel. Each row is built in code,
 * a horizontally centred button background holding the app's icon and the account username, then
 * recycled through a ViewHolder kept in the view's tag. The icon comes from PackageManager using
 * the model's package name. Pixel sizes are reference values multiplied by the scale factors given
 * to the constructor, and tapping a row passes its model to SsoController.ssoLogin with the stored
 * activity and handler.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.login.sso.SsoController;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class SsoAdapter extends ArrayAdapter<SsoModel> {

	
	private Activity activity;
	
	/**
	 * Multipliers applied to the reference pixel sizes used in getView.
	 */
	private double scale_w, scale_h;
	
	private Handler handler;
	
	public SsoAdapter(Activity context,Handler handler, List<SsoModel> items,double scale_w, double scale_h) {
		// Resource id 0 is passed because getView builds each row itself instead of inflating a
		// layout.
		super(context, 0, items);
		this.activity = context;
		this.handler = handler;
		this.scale_w = scale_w;
		this.scale_h = scale_h;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final SsoModel model = getItem(position);
		ViewHolder holder;
		// Check if an existing view is being reused, otherwise build the view
		if (convertView != null) {
			// Recycling relies on every row this adapter creates storing its ViewHolder as the
			// tag.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			
			RelativeLayout layout = new RelativeLayout(activity);
			
			RelativeLayout bottonlayout = new RelativeLayout(activity);
			bottonlayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_sso_button"));
			// Row background is 406 x 80 reference pixels; with both scales at 1.5 it becomes 609
			// x 120.
			int weight = (int) (406.0 * scale_w);
			int height = (int) (80.0 * scale_h);
			RelativeLayout.LayoutParams bottonlayoutparam = new RelativeLayout.LayoutParams(weight, height);
			bottonlayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(bottonlayout,bottonlayoutparam);

			// Views for data population
			int icon_l = (int) (12.0 * scale_w);
			ImageView icon = new ImageView(activity);
			// The icon is a square 56 scaled-width pixels wide at a 12 px inset, so text placed at
			// 86 starts 18 reference pixels after it.
			int icon_w = (int) (56.0 * scale_w);
			RelativeLayout.LayoutParams iconparam = new RelativeLayout.LayoutParams(icon_w,icon_w);
			iconparam.leftMargin = icon_l;
			iconparam.addRule(RelativeLayout.CENTER_VERTICAL);
			bottonlayout.addView(icon, iconparam);
			holder.gameIcon = icon;
			
			int txt_l = (int) (86.0 * scale_w);
			int txt_h = (int) (26.0 * scale_h);
			TextView text = new TextView(activity);
			text.setTextColor(Color.WHITE);
			// Text size is 26 reference pixels scaled by scale_h, as a raw pixel size.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_h);
			RelativeLayout.LayoutParams txtparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			txtparam.leftMargin = txt_l;
			txtparam.addRule(RelativeLayout.CENTER_VERTICAL);
			bottonlayout.addView(text, txtparam);
			holder.username = text;
			
			convertView = layout;
			// Cache the viewHolder object inside the fresh view
			convertView.setTag(holder);
		}

		// Populate the data into the template view using the data object
		String packageName = model.getPackageName();
		
		// drawable
		PackageManager packageManager = getContext().getPackageManager();
		ApplicationInfo appInfo;
		Drawable icon = null;
		try
		{
			// A package that is not installed throws NameNotFoundException, which is caught, so
			// icon stays null.
			appInfo = packageManager.getApplicationInfo(packageName, 0);
			icon = packageManager.getApplicationIcon(appInfo);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// The ImageView is only updated when the lookup found an icon.
		if (icon != null) {
			holder.gameIcon.setImageDrawable(icon);
		}
		holder.username.setText(model.getUsername());
		
		// The listener is replaced on every bind so a recycled row acts on the model of its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SsoController.getInstance().ssoLogin(activity, handler, model);
			}
		});
		
		// Return the completed view to render on screen
		return convertView;
	}

	// View lookup cache
	static class ViewHolder {
		/**
		 * Direct references to the row's icon and text, so rebinding needs no view lookups.
		 */
		ImageView gameIcon;
		TextView username;
	}

}
