/*
 * Shows a date picker preloaded with the user's stored birthday, plus a save button, and sends the
 * chosen date to the server. createView must run first. It builds frameBound and calls
 * buildBirthdayView. The picker listener keeps year, a 1-based month and day in fields, and the
 * save button passes those fields to resetBirthday. resetBirthday rejects future dates, builds a
 * BirthdayEditModel from the stored user id and token, and queues a Volley request. A successful
 * reply updates the profile view and returns to it.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BirthdayEditView {	
	private final static String TAG = "BirthdayEditView";
	/**
	 * These hold the date to save, with month 1-based. They are seeded from the stored birthday
	 * and then overwritten by the picker listener.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Gates the profile update after a successful save. buildBirthdayView sets it true before the
	 * save button exists.
	 */
	private boolean isDateSet;
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;
	private int width_;
	private int height_;
	/**
	 * The stored birthday text, expected as month/day/year when TextChecker accepts it.
	 */
	private String birthday;
	
	public BirthdayEditView(KNPlatformDashboardActivity activity, Handler handler, String birthday) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.birthday = birthday;
	}
	
	/**
	 * This returns null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return this.frameBound;
	}
	
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		buildBirthdayView();
	}
	
	public void buildBirthdayView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		
		// The picker and button are each 40 scaled pixels narrower than the frame, leaving 20 on
		// each side. With width_ 600 and scale_w 1.5 the width is 540. The picker area is the
		// frame height minus 145 scaled pixels, which leaves room for the button below it.
		int edit_w = (int) (width_ - 40 * scale_w);
		int edit_h = height_ - (int) (145 * scale_h);
		int done_w = (int) (width_ - 40 * scale_w);
		int done_h = (int) (100 * scale_h);
		
		// Edit Field View
		RelativeLayout container = new RelativeLayout(activity);
		container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
						5, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(edit_w, edit_h);
		containerParams.topMargin = (int) (20 * scale_h);
		containerParams.leftMargin = (int) (20 * scale_w);
		
		
		
		DatePicker picker = new DatePicker(activity);
		
		// Stored birthday is month/day/year with a 1-based month; the picker wants a 0-based month
		String birthdate[] = new String[3];
		// In the fallback, today's date fills the array in the same month/day/year slot order.
		// Date.getMonth is already 0-based, and the year needs 1900 added.
		if (!TextChecker.isFormatedDate(birthday)) {
			Date d = new Date();
			birthdate[2] = String.valueOf(d.getYear() + 1900);
			birthdate[0] = String.valueOf(d.getMonth());
			birthdate[1] = String.valueOf(d.getDate());
		} else {
			birthdate = birthday.split("/");
			// Example: 3/15/1990 splits into 3, 15 and 1990, and slot 0 becomes 2 for the picker.
			birthdate[0] = String.valueOf(Integer.valueOf(birthdate[0]) - 1);
		}
		// Save before the picker moves sends the date it shows
		year = Integer.valueOf(birthdate[2]);
		// Adding 1 turns the 0-based picker month back into the 1-based month, so 2 becomes 3
		// again.
		month = Integer.valueOf(birthdate[0]) + 1;
		day = Integer.valueOf(birthdate[1]);
		isDateSet = true;
		picker.init(Integer.valueOf(birthdate[2]), Integer.valueOf(birthdate[0]), Integer.valueOf(birthdate[1]), new DatePicker.OnDateChangedListener(){

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				isDateSet = true;
				BirthdayEditView.this.year = year;
				// DatePicker reports a 0-based month, so it is shifted to 1-based like the seeded
				// value.
				BirthdayEditView.this.month = monthOfYear + 1;
				BirthdayEditView.this.day = dayOfMonth;
			}});
		
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(edit_w, edit_h);
		editParams.topMargin = 0;
		editParams.leftMargin = (int) (20 * scale_w);
		
		container.addView(picker, editParams);
		
		// Save Button
		CustomButton done = new CustomButton(activity);
		done.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_save"));
		done.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		done.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(done, isLandscape,
					scale_w,
					scale_h,
					UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL,
					UIUtils.SEND_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE,
					UIUtils.BUTTON_STROKE_SMALL);
		done.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetBirthday(BirthdayEditView.this.year, BirthdayEditView.this.month, BirthdayEditView.this.day);
			}
			
		});
		
		RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(done_w, done_h);
		doneParams.leftMargin = (int) (20 * scale_w);
		// The button's top sits 120 scaled pixels above the frame bottom, and its height is 100,
		// so it ends 20 scaled pixels above the bottom edge.
		doneParams.topMargin = (int) (height_ - 120 * scale_h);
		
		this.frameBound.addView(container, containerParams);
		this.frameBound.addView(done, doneParams);
		// The back view returns to the profile without saving anything.
		activity.getBackView().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
			
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	public void resetBirthday(final int year, final int month, final int day) {
		Calendar cal = Calendar.getInstance();
		int year_ = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based while the month argument is 1-based, so the comparisons below
		// add 1. If month_ is 4, a month of 5 is the current month. A later day in month 5, or
		// month 6 of this year, is rejected. Today's own date is allowed.
		int month_ = cal.get(Calendar.MONTH);
		int day_ = cal.get(Calendar.DAY_OF_MONTH);
		
		// Reject dates in the future
		if (year > year_
				|| (year == year_ && month > month_ + 1)
				|| ((year == year_ && month == month_ + 1) && day > day_)) {
			KNPlatformResource resource = KNPlatformResource.getInstance();
			Toast.makeText(activity, resource.getString(activity, "k9_reset_birthday_error_toast"), Toast.LENGTH_LONG).show();
		} else {
			//yyyy-MM-dd
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			// The fields are not zero-padded, for example 1990-3-5. The parse below still reads
			// single-digit fields, and the model reformats them as 1990-03-05.
			String date = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
			BirthdayEditModel model = new BirthdayEditModel();
			model.setBasicParams();
			// Missing preferences fall back to empty strings for the uid and the token.
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token = PreferenceUtils.loadString(activity, "login_token", "");
			try {
				// If parsing fails, the model's birthday stays unset.
				model.setBirthday(dateformat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			model.setUid(uid);
			model.setToken(token);
			// Message 11 goes out before the request. Message 12 is sent on both the error path
			// and the response path, so each finished request is answered once.
			handler.sendEmptyMessage(11);
			// Each toUrl call recomputes the signature on the model.
			KLog.d(TAG, model.toUrl());
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(12);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};
			
			Map<String,String> params = new HashMap<String, String>();
			CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handler.sendEmptyMessage(12);
							KLog.d(TAG, response.toString());
							
							int error = response.optInt("error");
							// optInt gives 0 when the key is absent, so has() is checked to keep a
							// reply with no error field from counting as success.
							if (response.has("error") && error == 0) {
								if (isDateSet) {
									Intent data = new Intent();
									data.putExtra("year", year);
									data.putExtra("month", month);
									data.putExtra("day", day);
									// The extras carry the 1-based month chosen here, not the
									// picker's 0-based value.
									activity.cnProfileView.updateView("Birthday", data);
									activity.setToProfileView();
									activity.cnProfileView.getFrameBound().invalidate();
								}
								LYPlatformAnalytics.onEvent(activity, "update_birthday", null);
							} else if (error > 0 && error < 20) {
								String msg = response.optString("msg");
								CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
									
								}, false);
							} else if (response.has("msg")) {
								// Any other code, including 0 without an error key or a negative
								// one, shows the message when the msg key exists, even if it is
								// empty. With no msg key at all, for example error 25 alone, the
								// generic server error dialog is shown.
								CommonDialog.onErrorCode(activity, TextUtils.isEmpty(response.optString("msg")) ? "" : response.optString("msg"));
							} else {
								CommonDialog.onServerError(activity);
							}
						}
			}, errorListener);
			// A new queue is created for every save, from the root activity's application context.
			// It is started after the request is added.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
			mQueue.add(request);
			
			mQueue.start();
		}		
	}
}
