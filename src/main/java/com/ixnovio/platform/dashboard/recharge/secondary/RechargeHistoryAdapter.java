/*
 * Shows a user's recharge orders as list rows and lets a long press delete one through a GET
 * request. Rows come from a TreeMap read by position in ascending key order. getView builds each
 * row's views once in code, sized from the activity's content size, and rebinds them on reuse
 * through a ViewHolder tag. A long press opens a one-item dialog that calls deleteHistoryItem,
 * which sends message 11 to the shared handler, sends the request on a new Volley queue, and sends
 * 12 on every outcome. Success removes the order from the map and refreshes the list; server or
 * network errors show dialogs, and the retry path reuses the stored position.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.android.volley.Request.Method;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONObject;

public class RechargeHistoryAdapter extends BaseAdapter {
	private static final String TAG = "RechargeHistoryAdapter";
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private boolean isLandscape;
	/**
	 * Holds the same map instance the caller passed in, so removals made here are seen by the
	 * caller too.
	 */
	private TreeMap<Long, RechargeHistoryModel> models;
	/**
	 * Content size and scale factors are read once in the constructor; every row built later uses
	 * these saved values.
	 */
	private int width_, height_;
	private float scale_w, scale_h;
	
	public RechargeHistoryAdapter(
			KNPlatformDashboardActivity activity, 
			Handler currentHandler,
			TreeMap<Long, RechargeHistoryModel> models, 
			boolean isLandscape) {
		super();
		this.activity = activity;
		this.handler = currentHandler;
		this.models = models;
		this.isLandscape = isLandscape;
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RechargeHistoryModel model = (RechargeHistoryModel) getItem(position);
		ViewHolder holder;
		// Views are built only when no recycled row is offered; otherwise the holder in the row's
		// tag is reused and only the text below is rebound.
		if(convertView == null) {
			holder = new ViewHolder();
			
			int container_w = (int) (width_ - 40 * activity.getWidthScale());
			int container_h = (int) (140 * scale_h);
			
			// Rows have two columns: the left fields take three quarters of the content width and
			// the right fields one quarter, e.g. width 800 gives 600 and 200.
			int app_w = (int) (width_ * 3 / 4.0f);
			int app_h = (int) (50 * scale_h);
			
			int order_id_w = (int) (width_ * 3 / 4.0f);
			int order_id_h = (int) (40 * scale_h);
			
			int product_w = (int) (width_ * 3 / 4.0f);
			int product_h = (int) (50 * scale_h);
			
			int date_w = (int) (width_ / 4.0f);
			int date_h = (int) (70 * scale_h);
			
			int time_w = (int) (width_ / 4.0f);
			int time_h = (int) (70 * scale_h);
			
			int status_w = (int) (width_ / 4.0f);
			int status_h = (int) (70 * scale_h);
			
			int app_text_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			int text_s = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
			int app_padding = (int) (40 * scale_w);
			int date_padding = (int) (25 * scale_w);
			
			RelativeLayout container_l = new RelativeLayout(activity);
			AbsListView.LayoutParams container_lp = new AbsListView.LayoutParams(container_w, container_h);
			container_l.setLayoutParams(container_lp);
			// Corner radius is 5 scaled by height in landscape and by width otherwise.
			container_l.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, (isLandscape ? 5 * scale_h : 5 * scale_w), UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, UIUtils.STROKE_WIDTH));
			
			TextView app_t = new TextView(activity);
			app_t.setTextColor(UIUtils.TEXT_SOLID_COLOR);
			app_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_text_s);
			app_t.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			app_t.setPadding(app_padding, 0, 0, 0);
			app_t.setSingleLine();
			RelativeLayout.LayoutParams app_p = new RelativeLayout.LayoutParams(app_w, app_h);
			app_p.leftMargin = 0;
			app_p.topMargin = 0;
			holder.appName = app_t;
			container_l.addView(app_t, app_p);
			
			TextView order_id_t = new TextView(activity);
			order_id_t.setTextColor(UIUtils.TEXT_COLOR);
			order_id_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
			order_id_t.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			order_id_t.setPadding(app_padding, 0, 0, 0);
			order_id_t.setSingleLine();
			RelativeLayout.LayoutParams order_id_p = new RelativeLayout.LayoutParams(order_id_w, order_id_h);
			order_id_p.leftMargin = 0;
			// Left-column fields sit at top offsets 0, 45 and 90, each multiplied by scale_h.
			order_id_p.topMargin = (int) (45 * scale_h);
			holder.orderId = order_id_t;
			container_l.addView(order_id_t, order_id_p);
			
			TextView product_t = new TextView(activity);
			product_t.setTextColor(UIUtils.TEXT_COLOR);
			product_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
			product_t.setGravity(Gravity.TOP | Gravity.LEFT);
			product_t.setPadding(app_padding, 0, 0, 0);
			product_t.setSingleLine();
			RelativeLayout.LayoutParams product_p = new RelativeLayout.LayoutParams(product_w, product_h);
			product_p.leftMargin = 0;
			product_p.topMargin = (int) (90 * scale_h);
			holder.price = product_t;
			container_l.addView(product_t, product_p);
			
			TextView date_t = new TextView(activity);
			date_t.setTextColor(UIUtils.TEXT_COLOR);
			date_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
			date_t.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			date_t.setPadding(0, 0, date_padding, 0);
			date_t.setSingleLine();
			RelativeLayout.LayoutParams date_p = new RelativeLayout.LayoutParams(date_w, date_h);
			// Right-column fields use the left field's width as their left margin, so with width
			// 800 they start at x = 600.
			date_p.leftMargin = app_p.width;
			date_p.topMargin = 0;
			holder.date = date_t;
			container_l.addView(date_t, date_p);
			
			TextView time_t = new TextView(activity);
			time_t.setTextColor(UIUtils.TEXT_COLOR);
			time_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
			time_t.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			time_t.setPadding(0, 0, date_padding, 0);
			time_t.setSingleLine();
			RelativeLayout.LayoutParams time_p = new RelativeLayout.LayoutParams(time_w, time_h);
			time_p.leftMargin = order_id_p.width;
			// Right-column fields sit at top offsets 0, 35 and 70 times scale_h, with their text
			// centred vertically.
			time_p.topMargin = (int) (35 * scale_h);
			holder.time = time_t;
			container_l.addView(time_t, time_p);

			TextView status_t = new TextView(activity);
			status_t.setTextColor(UIUtils.TEXT_COLOR);
			status_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
			status_t.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			status_t.setPadding(0, 0, date_padding, 0);
			status_t.setSingleLine();
			RelativeLayout.LayoutParams status_p = new RelativeLayout.LayoutParams(status_w, status_h);
			status_p.leftMargin = product_p.width;
			status_p.topMargin = (int) (70 * scale_h);
			holder.status = status_t;
			container_l.addView(status_t, status_p);
			
			convertView = container_l;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.appName.setText(model.getAppName());
		// E.g. quantity 2, item "Gems" and price 4.99 give "2 Gems   -$4.99".
		holder.price.setText(String.valueOf(model.getQuantity()) + " " + model.getItemName() + "   -$" + model.getPrice());
		holder.orderId.setText(KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_order_id_label") + model.getOrderId());
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// getDate is taken as seconds and multiplied by 1000 to get the milliseconds Date expects;
		// the long literal keeps the product in long arithmetic. Formatting uses the default
		// locale and time zone.
		holder.date.setText(sdf.format(new Date(model.getDate() * 1000L)));
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		holder.time.setText(sdf2.format(new Date(model.getDate() * 1000L)));
		// Only status 1 shows as complete; any other value shows as processing.
		holder.status.setText(model.getStatus() == 1 ? KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_complete") : KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_processing"));
		
		// The listener is replaced on every bind, so a recycled row always deletes its current
		// position, not the one it was first built for.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				popupOptionsDialog(position);
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
			
		});
		
		return convertView;
	}

	/**
	 * The dialog has a single entry, so any choice leads to deleting the item at the given
	 * position.
	 */
	private void popupOptionsDialog(final int position) {
		String[] vals = new String[] {
			KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_delete_item")
		};
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				activity,
				android.R.layout.select_dialog_item,
				vals);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				deleteHistoryItem(position);
			}
		});
		
		AlertDialog dialog2 = builder.create();
		// Called before show(), because window features must be requested before the dialog's
		// content is set.
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.show();
	}
	
	/**
	 * Shared failure path for the delete request. It ends the state started by message 11 and
	 * offers cancel or retry.
	 */
	private void dispatchHistoryRequestError(String error) {
		handler.sendEmptyMessage(12);
		
		String cancelStr = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
		String retryStr = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String errorMsg = error;
		// A null or empty message falls back to a generic network error text.
		if(TextUtils.isEmpty(error)) {
			errorMsg = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
		}
		try {
			new CommonDialog(activity, cancelStr, retryStr, errorMsg, true) {

				@Override
				public void onSecond() {
					// Retry uses the position field, which holds the last value stored by
					// deleteHistoryItem.
					deleteHistoryItem(position);
				}
			}.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Kept as a field because the retry dialog's callback gets no position of its own.
	 */
	private int position;
	private void deleteHistoryItem(int position) {
		// Stored before anything else so that a later retry repeats the same row.
		this.position = position;
		final RechargeHistoryModel model_ = (RechargeHistoryModel) getItem(position);
		if(model_ != null) {
			RechargeHistoryDeleteRequestModel model = new RechargeHistoryDeleteRequestModel();
			// Basic parameters go in first, then the order id and the current token and user id
			// from VariableManager.
			model.setBasicParams();
			model.setOrderId(model_.getOrderId());
			model.setToken(VariableManager.getInstance().getToken());
			model.setUid(VariableManager.getInstance().getUserId());
			
			KLog.d(TAG, model.toUrl());
			
			// Sent before the request; every response and error path below sends 12 afterwards.
			handler.sendEmptyMessage(11);
			
			Response.ErrorListener error = new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					dispatchHistoryRequestError(null);
					error.printStackTrace();
				}
			}; 
			// A new queue is created for each delete and started explicitly once the request is
			// added.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					Method.GET,
					model.toUrl(),
					(JSONObject) null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							KLog.d(TAG, response.toString());
							// optInt returns 0 when "error" is missing or not numeric, so such a
							// response is handled as a success.
							int errorCode = response.optInt("error");
							// Codes 1 to 19 show the server message and log the user out when the
							// dialog callback runs; no retry is offered.
							if(errorCode > 0 && errorCode < 20) {
								handler.sendEmptyMessage(12);
								String msg = response.optString("msg");
								CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
									
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								}, false);
							} else if(errorCode == 0) {
								handler.sendEmptyMessage(12);
								// Removes the entry whose key equals the order id;
								// notifyDataSetChanged then makes the list call getCount and
								// getView again.
								models.remove(Long.valueOf(model_.getOrderId()));
								notifyDataSetChanged();
							} else {
								// Any other code, negative or 20 and above, goes to the retry
								// dialog with the server's message.
								dispatchHistoryRequestError(response.optString("msg"));
							}
						}
					}, error);
			mQueue.add(jsObjRequest);
			mQueue.start();
		}
	}
	
	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		// TreeMap keys run in ascending order, so position 0 is the smallest key; the key array is
		// rebuilt on each call, and an out-of-range position throws
		// ArrayIndexOutOfBoundsException.
		return models.get(models.keySet().toArray()[position]);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the map key itself.
		return (Long) models.keySet().toArray()[position];
	}

	/**
	 * Caches a row's six TextViews in its tag so rebinding needs no view lookups.
	 */
	static class ViewHolder {
		TextView appName;
		TextView price;
		TextView orderId;
		TextView date;
		TextView time;
		TextView status;
	}
}
