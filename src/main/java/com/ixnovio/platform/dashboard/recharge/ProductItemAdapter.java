/*
 * Builds each row of the recharge product list and runs the purchase that starts when a row is
 * tapped. getView builds a row holding a coin icon, a name label and a price label. Their sizes
 * come from the activity's content width and the two scale factors. The labels are cached in a
 * ViewHolder on the row's tag, so a recycled row only gets new text. A tap calls applyOrderId,
 * which asks the charge server for an order id using the saved user id and login token. On success
 * it stores the id on the model and calls iabPurchase, which checks the installed Play Store
 * version before starting an in-app billing v3 purchase. Progress and results reach the shared
 * Handler as what codes 11, 12 and 13.
 */
package com.ixnovio.platform.dashboard.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.VersionHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.iab.v3.IABV3Exception;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

import org.json.JSONObject;

/**
 * each row in the product list
 * 
 */
public class ProductItemAdapter extends ArrayAdapter<ProductItemModel> {
	
	/**
	 * Holds the views a row needs at bind time and is stored as the row's tag, so a recycled
	 * convertView is rebound without searching its children; coinIcon is set only when the row is
	 * created and is never rebound.
	 */
	static class ViewHolder
	{
		ImageView coinIcon;
		TextView productName;
		TextView priceButton;
	}
	
	private static final String TAG = "ProductItemAdapter";
	/**
	 * The constructor casts the passed Activity to this type, so the adapter works only inside
	 * KNPlatformDashboardActivity; any other Activity throws ClassCastException there.
	 */
	private KNPlatformDashboardActivity activity;
	/**
	 * Receives the progress and result messages, and is also handed to the billing helper and to
	 * logout.
	 */
	private Handler handler;
	private boolean isLandscape;	

	/**
	 * Content size in pixels, read once in the constructor; every row width is derived from
	 * width_, so later size changes of the activity are not picked up.
	 */
	private int width_;
	private int height_;
	/**
	 * Multipliers applied to every design-unit size in getView; for example, 40 units at scale_w
	 * 1.5 become 60 pixels.
	 */
	private float scale_w;
	private float scale_h;
	
	public ProductItemAdapter(Activity context, Handler msgHandler, List<ProductItemModel> objects, boolean isLandScape, float scale_w, float scale_h)
	{
		super(context, 0, objects);
		activity = (KNPlatformDashboardActivity)context;
		handler = msgHandler;
		
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		
		float max_w = (width_ * activity.getWidthScale()) / activity.getScreenWidth();
		float max_h = (height_ * activity.getHeightScale()) / activity.getScreenHeight();
		this.isLandscape = isLandScape;
		
		this.scale_w = scale_w;
		this.scale_h = scale_h;
	}

	
	
	/**
	 * Builds a new row only when convertView is null, otherwise reuses its tagged holder; in both
	 * cases it then rebinds the text and sets a fresh click listener, because a recycled row may
	 * have shown another product.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			holder = new ViewHolder();
			
			// row: coin icon, product name, price button
			int LL_W = (int) (width_ - 40 * scale_w);
			int LL_H = (int) (90 * scale_h);
			
			// With width_ 720 and both scales 1.0 the row is 680 wide, the icon cell 95 and the
			// price cell 205, so the name gets 680 - 95 - 205 = 380 pixels.
			int RL_W = (int) (95 * scale_w);
			int RL_H = (int) (90 * scale_h);
			
			int IMG_W =(int) (55 * scale_w);
			int IMG_H = (int) (44 * scale_h);		
			
			int RIGHT_W =(int) (205 * scale_w);
			int RIGHT_H = (int) (90 * scale_h);		
			
			int ROUNDED_BTN_W = (int) (190 * scale_w);
			
			int ROUNDED_BTN_H = (int) (60 * scale_h);
			
			// middle part takes the width left over by the icon and the button
			int MID_W = LL_W - RL_W - RIGHT_W;
			
			int MID_H = (int) (90 * scale_h);			
			
			// Text sizes follow scale_h and are set in raw pixels (COMPLEX_UNIT_PX), so Android
			// does not scale them again for density.
			int TEXT_LEFT_SIZE = (int) (30 * scale_h);
			int TEXT_RIGHT_SIZE = (int) (24 * scale_h);
			
			// container
			LinearLayout itemView = new LinearLayout(getContext());
			itemView.setOrientation(LinearLayout.HORIZONTAL);
			itemView.setLayoutParams(new AbsListView.LayoutParams(LL_W, LL_H)); 
			
			// left image
			ImageView coinIcon = new ImageView(getContext());
			coinIcon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_recharge_icon"));
						
			
			RelativeLayout coinContainer = new RelativeLayout(getContext());			
			coinContainer.setLayoutParams(new RelativeLayout.LayoutParams(RL_W, RL_H));
			coinContainer.setBackgroundColor(0x00000000);
			RelativeLayout.LayoutParams imgCN = new RelativeLayout.LayoutParams(IMG_W, IMG_H);
			// Places the 55x44 icon 20 units from the left and 28 units from the top of its 95x90
			// cell.
			imgCN.leftMargin = (int) (20 * scale_w);
			imgCN.topMargin = (int) (28 * scale_h);
			coinContainer.addView(coinIcon, imgCN);
			holder.coinIcon = coinIcon;
			
			// middle product name
			LinearLayout.LayoutParams productNameLP = new LinearLayout.LayoutParams(MID_W, MID_H);
	        
	        TextView productName = new TextView(getContext());
	        productName.setLayoutParams(productNameLP);
	        productName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        productName.setTextColor(UIUtils.TEXT_COLOR);
	        productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_LEFT_SIZE);
	        productName.setBackgroundColor(0x00000000);
	        
	        holder.productName = productName;
	        
	        // right price button
	        LinearLayout LL_RIGHT = new LinearLayout(getContext());
	        LinearLayout.LayoutParams LL_LP = new LinearLayout.LayoutParams(RIGHT_W, RIGHT_H);
	        LL_RIGHT.setLayoutParams(LL_LP);
	        LL_RIGHT.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        	        
	        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(ROUNDED_BTN_W, ROUNDED_BTN_H);
	        
	        TextView priceButton = new TextView(getContext());
	        priceButton.setLayoutParams(LP);
	        priceButton.setBackgroundColor(UIUtils.BG_GREEN);
	        priceButton.setTextColor(UIUtils.CN_BG_WHITE);
	        priceButton.setGravity(Gravity.CENTER);
	        priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_RIGHT_SIZE);
	        	        
	        LL_RIGHT.addView(priceButton);        
	        holder.priceButton = priceButton;
	        
			
			itemView.addView(coinContainer);
			itemView.addView(productName);
			itemView.addView(LL_RIGHT);
			
			// Gives the inner row a pressed-state background, so a touch shows BG_LIST_PRESSED
			// over the white row.
			itemView.setBackgroundDrawable(new StatefulView(getContext()).getGrayListViewDrawableButton(UIUtils.CN_BG_WHITE, UIUtils.BG_LIST_PRESSED, LL_W, LL_H));
			
											
			// The outer full-width wrapper is what the list holds; the inner row sits 20 units in,
			// so the 40 units taken off LL_W leave 20 units free on each side.
			RelativeLayout horizontalLayout = new RelativeLayout(getContext());
			horizontalLayout.setLayoutParams(new AbsListView.LayoutParams(width_, LL_H));
			
			RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(LL_W, LL_H);
			rlLP.leftMargin = (int) (20 * scale_w);
			horizontalLayout.addView(itemView, rlLP);
			
			horizontalLayout.setBackgroundColor(0x00000000);
			horizontalLayout.setBackgroundDrawable(new StatefulView(getContext()).getListViewBackgroundDrawableButton(UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, LL_W, LL_H));
			
			convertView = horizontalLayout;
					
			// The tag goes on the returned outer view, because that is the view that comes back
			// later as convertView.
			convertView.setTag(holder);
		}
		
		final ProductItemModel model = this.getItem(position);
		final String name = model.getName();
		final long quantity = model.getQuantity();
		final float price = model.getPrice();
		
		// Name text is the quantity followed by the name; price uses String.valueOf(float), so 1
		// shows as "$ 1.0" and 0.99 as "$ 0.99".
		holder.productName.setText(quantity + " " + name);
		holder.priceButton.setText("$ " + String.valueOf(price));
		
		
		// The listener sits on the outer wrapper and is replaced on every bind, so it always
		// captures the model for the current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// apply order_id
				applyOrderId(model);
			}
		});
		
		
		return convertView;
	}


	
	/**
	 * purchase through in-app billing v3 if the installed Play Store supports it
	 */
	private void iabPurchase(final ProductItemModel model)
	{
		// Support stays false unless the com.android.vending package is among the resolved
		// handlers and VersionHelper.compareKey against "3.9.16" returns 0 or -1; in every other
		// case nothing is bought and no dialog is shown.
		boolean isClientSupportV3 = false;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The market link exists only to ask the package manager which installed apps can open
		// market links.
		intent.setData(Uri.parse("market://search?q=foo"));
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);

		for(ResolveInfo info : list)
		{
			if(info.activityInfo.packageName.equals("com.android.vending"))
			{
				String playStoreVersion = "";
				try {
					PackageInfo pinfo = activity.getPackageManager().getPackageInfo(info.activityInfo.packageName, 0);
					playStoreVersion = pinfo.versionName;
					
					int ret = VersionHelper.compareKey(playStoreVersion, "3.9.16");
					
					if(ret == 0 || ret == -1)
					{
						isClientSupportV3 = true;
					}
					
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}
			}
		}
		
		if(isClientSupportV3)
		{
			try {
				// Sends the order id that applyOrderId stored on the model together with the
				// product id; an IABV3Exception is only printed, with no dialog.
				IABV3Helper.getInstance().purchaseItem(activity, handler, model.getOrderId(), model.getId(), new IABV3Helper.OnPurchaseComplete(){

					@Override
					public void onAlreadyProcessed(int transResultCode, String msg) {
						
						// Already-processed and error results show the helper's msg in a dialog;
						// cancel and redirect only log.
						CommonDialog.onErrorCode(activity, msg);
						KLog.d("charge", "already processed");
					}

					@Override
					public void onCancel(int transResultCode, String msg) {

						KLog.d("charge", "on cancel");
					}

					@Override
					public void onError(int transResultCode, String msg) {
					
						CommonDialog.onErrorCode(activity, msg);
						KLog.d("charge", "on error");
					}

					@Override
					public void onRedirect(int transResultCode, String msg) {

						KLog.w("charge", "on redirect");
					}

					@Override
					public void onSuccess(int transResultCode, long merchantOrderId) {
						
						// The success text uses the same onErrorCode dialog as the errors; then
						// what 13 carries merchantOrderId to the handler, boxed as a Long.
						String msg = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_succesfully");
						CommonDialog.onErrorCode(activity, msg);
						
						Message message = new Message();
						message.what = 13;
						message.obj = merchantOrderId;
						handler.sendMessage(message);
						
					}

					@Override
					public void onSuccess(int iABResponse, String eventResultMsg) {
					
					}
					
				});
			} catch (IABV3Exception e) {

				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * get order id from server
	 */
	private void applyOrderId(final ProductItemModel itemModel)
	{
		// Sends type 1, third-order id "0" and the product's item_id; the user id and token come
		// from saved preferences and default to empty, and the request is sent even then.
		OrderRequestModel model = new OrderRequestModel();
		model.setBasicParams();
		model.setType(1);
		model.setThirdOrderId("0");
		model.setItem_id(itemModel.getItem_id());
		
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		
		model.setUserid(uid);
		model.setToken(token);
		
		KLog.d(TAG, model.toUrl());
		
		// What 11 goes out before the request and what 12 in both the error and response
		// callbacks, so every 11 is followed by exactly one 12.
		handler.sendEmptyMessage(11);
		
		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				
				handler.sendEmptyMessage(12);				
				CommonDialog.onRequsetError(activity);
				
				error.printStackTrace();
			}
			
		};
		
		// A new request queue is created and started on every tap; method code 0 with a null body
		// requests the URL from toUrl with no JSON payload.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(0, model.toUrl(), (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handler.sendEmptyMessage(12);
						
						KLog.d(TAG, response.toString());
						
						
						JSONObject obj  = response;
						// A missing error key shows the server-error dialog; a non-zero error
						// shows msg; an error of 0 with an orderid stores it, records analytics
						// and starts billing.
						if(obj.has("error")) 
						{
							if(obj.optInt("error") == 0)
							{
								if(obj.has("orderid"))
								{
									itemModel.setOrderId(obj.optString("orderid"));
									
									// Analytics reads orderid from the response again, which is
									// the same value just stored on the model.
									LYPlatformAnalytics.onPayRequest(getContext(), VariableManager.getInstance().getUserId(), System.currentTimeMillis(), "", 0, 0, "", "google play", response.optString("orderid"));
									
									iabPurchase(itemModel);									
								}
								else 
								{
									
									int error = obj.optInt("error");
									if (0 < error && error < 20) {
                                        String msg = response.optString("msg");
                                        CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                                            @Override
                                            public void callback() {
                                                // Logout runs only from the dialog callback, after
                                                // the user dismisses the message.
                                                LoginController.getInstance().logout(activity, handler);
                                            }
                                        }, false);
                                    } else {
                                        CommonDialog.onServerError(activity);
                                    }
									
								}								
							}
							else
							{
								CommonDialog.onErrorCode(activity, TextUtils.isEmpty(obj.optString("msg")) == true ? "" :obj.optString("msg"));
							}
						}
						else
						{
							CommonDialog.onServerError(activity);
						}
					
					}
					
				},errListener);
		
		mQueue.add(jsonRequest);
		mQueue.start();
		
	}



	
}
