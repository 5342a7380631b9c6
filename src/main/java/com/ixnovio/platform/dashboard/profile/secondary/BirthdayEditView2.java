/*
 * Builds a dialog-sized birthday editor around a system DatePicker and sends the chosen date to
 * the server. The constructor captures the activity's scale factors and orientation. createView
 * must run next: it makes the two nested layouts that addTitleBar (title, close button, picker)
 * and addBottomBar (save button) fill, and getFrameBound returns the outer one. The picker's
 * listener keeps the year, month and day fields current, and the save button passes them to
 * resetBirthday. resetBirthday rejects future dates, sends the request, and on success pushes the
 * date into the activity's profile view through an Intent.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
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

public class BirthdayEditView2 {
	private String TAG = BirthdayEditView2.class.getSimpleName();
	/**
	 * Becomes true only once the user moves the picker; the success handler updates the profile
	 * view only when it is set, so saving the untouched initial date still sends the request but
	 * leaves the view as it was.
	 */
	private boolean isDateSet;
	/**
	 * Month is held 1-based here, unlike the picker's 0-based month, because resetBirthday and the
	 * Intent extras use it that way.
	 */
	private int year, month, day;
	private Handler handler, mHandler;
	/**
	 * Read as month/day/year separated by slashes when TextChecker accepts it; any other value
	 * makes the picker start at today.
	 */
	private String birthday;
	private float scale_w, scale_h;
	private int width_, height_;
	private RelativeLayout frameBound, frameBound_;
	private boolean isLandscape;
	private KNPlatformDashboardActivity activity;

	public BirthdayEditView2(KNPlatformDashboardActivity activity,
			Handler handler, Handler mHandler, String birthday) {
		this.activity = activity;
		this.handler = handler;
		this.mHandler = mHandler;
		this.birthday = birthday;
		this.isLandscape = activity.isLandscape();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		// The dialog size scales a 600 by 368 base, so scale_w 2.0 and scale_h 1.5 give 1200 by
		// 552 pixels.
		this.width_ = (int) (600.0f * scale_w);
		this.height_ = (int) (368.0f * scale_h);
		FirebaseAnalytics.onEvent(activity, "new_update_birthday", null);
	}

	/**
	 * frameBound_ is created before the add methods are called, since both add into it and use its
	 * id in layout rules; it is nested inside frameBound, which is what getFrameBound hands out.
	 */
	public void createView() {
		RelativeLayout.LayoutParams frameboundParams = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound = new RelativeLayout(activity);
		frameBound.setLayoutParams(frameboundParams);
		frameBound_ = new RelativeLayout(activity);
		frameBound_.setLayoutParams(frameboundParams);
		frameBound_.setId(8000);

		addTitleBar();
		addBottomBar();

		frameBound.addView(frameBound_);
	}

	/**
	 * Besides the layout, this seeds the year, month and day fields from the picker, so the save
	 * button has a date even if the user never touches it.
	 */
	@SuppressLint("NewApi")
	public void addTitleBar() {

		TextView titleTextView = new TextView(activity);
		titleTextView
				.setText(KNPlatformResource.getInstance().getString(activity,
						"k9_dashboard_profile_birthday"));
		titleTextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				(int) (35f * scale_h));
		// Landscape margins scale by scale_h and portrait ones by scale_w, while the text sizes do
		// the opposite.
		titleLayoutParams.leftMargin = isLandscape ? (int) (22.0f * scale_h)
				: (int) (20.0f * scale_w);
		titleLayoutParams.topMargin = isLandscape ? (int) (22.0f * scale_h)
				: (int) (20.0f * scale_w);
		titleLayoutParams.bottomMargin = isLandscape ? (int) (22.0f * scale_h)
				: (int) (20.0f * scale_w);

		CustomButton closeTextView = new CustomButton(activity);
		closeTextView.setText(KNPlatformResource.getInstance().getString(
				activity, "k9_close_key_text"));
		closeTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		closeTextView
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
								: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		UIUtils.setRoundCornerBackgroundDrawable(closeTextView, isLandscape,
				scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		closeTextView.setId(8001);
		closeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mHandler also receives message 5 after any server response, so closing and a
				// finished save end the same way.
				mHandler.sendEmptyMessage(5);
			}
		});
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (97.0f * scale_h) : (int) (97.0f * scale_w),
				isLandscape ? (int) (39.0f * scale_h)
						: (int) (39.0f * scale_w));
		closeLayoutParams.topMargin = isLandscape ? (int) (20.0f * scale_h)
				: (int) (18.0f * scale_w);
		closeLayoutParams.bottomMargin = isLandscape ? (int) (20.0f * scale_h)
				: (int) (18.0f * scale_w);
		closeLayoutParams.rightMargin = isLandscape ? (int) (20.0f * scale_h)
				: (int) (18.0f * scale_w);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				frameBound_.getId());

		frameBound_.addView(titleTextView, titleLayoutParams);
		frameBound_.addView(closeTextView, closeLayoutParams);

		// Unspecified specs let the views report their natural size, which is used below to size
		// the buttons.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		DatePicker picker = new DatePicker(activity);
		picker.setCalendarViewShown(false);

		// Restyle the system NumberPicker children (decrement button, text, increment button)
		ViewGroup childPicker_month = (ViewGroup) picker.findViewById(Resources
				.getSystem().getIdentifier("month", "id", "android"));
		EditText monthEditText = (EditText) childPicker_month.getChildAt(1);
		monthEditText.setBackgroundColor(Color.TRANSPARENT);
		monthEditText.setTextColor(Color.WHITE);
		monthEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30.0f * scale_h));
		// Only the month text field and its decrement button are measured; their width and height
		// form one LayoutParams that is reused for all six buttons of the three columns, so every
		// button is as tall as the month text at 30*scale_h px.
		monthEditText.measure(w, h);
		((ImageButton) childPicker_month.getChildAt(0)).measure(w, h);
		android.widget.LinearLayout.LayoutParams edit_date_params = new android.widget.LinearLayout.LayoutParams(
				((ImageButton) childPicker_month.getChildAt(0))
						.getMeasuredWidth(), monthEditText.getMeasuredHeight());
		((ImageButton) childPicker_month.getChildAt(0))
				.setLayoutParams(edit_date_params);
		((ImageButton) childPicker_month.getChildAt(2))
				.setLayoutParams(edit_date_params);

		ViewGroup childPicker_year = (ViewGroup) picker.findViewById(Resources
				.getSystem().getIdentifier("year", "id", "android"));
		EditText yearEditText = (EditText) childPicker_year.getChildAt(1);
		yearEditText.setBackgroundColor(Color.TRANSPARENT);
		yearEditText.setTextColor(Color.WHITE);
		yearEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30.0f * scale_h));
		((ImageButton) childPicker_year.getChildAt(0))
				.setLayoutParams(edit_date_params);
		((ImageButton) childPicker_year.getChildAt(2))
				.setLayoutParams(edit_date_params);

		ViewGroup childPicker_day = (ViewGroup) picker.findViewById(Resources
				.getSystem().getIdentifier("day", "id", "android"));
		EditText dayEditText = (EditText) childPicker_day.getChildAt(1);
		dayEditText.setBackgroundColor(Color.TRANSPARENT);
		dayEditText.setTextColor(Color.WHITE);
		dayEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30.0f * scale_h));
		((ImageButton) childPicker_day.getChildAt(0))
				.setLayoutParams(edit_date_params);
		((ImageButton) childPicker_day.getChildAt(2))
				.setLayoutParams(edit_date_params);

		// dateArray holds month (0-based), day, year
		String[] dateArray = new String[3];
		// For a first part of 3, the stored month becomes 2, the picker's 0-based March; day and
		// year stay strings until init parses them.
		if (TextChecker.isFormatedDate(birthday)) {
			dateArray = birthday.split("/");
			dateArray[0] = String.valueOf(Integer.valueOf(dateArray[0]) - 1);
		} else {
			// The fallback uses today's date through the deprecated Date getters: getYear counts
			// from 1900 and getMonth is already 0-based, which matches dateArray's layout.
			@SuppressWarnings("deprecation")
			Date d = new Date();
			dateArray[2] = String.valueOf(d.getYear() + 1900);
			dateArray[0] = String.valueOf(d.getMonth());
			dateArray[1] = String.valueOf(d.getDate());
		}

		picker.init(Integer.valueOf(dateArray[2]),
				Integer.valueOf(dateArray[0]), Integer.valueOf(dateArray[1]),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int month, int day) {
						// year, month and day start at the picker's initial date and are updated
						// here, with month stored 1-based. Until the user changes the picker,
						// isDateSet stays false.
						isDateSet = true;
						BirthdayEditView2.this.year = year;
						BirthdayEditView2.this.month = month + 1;
						BirthdayEditView2.this.day = day;
					}
				});
		// Seeds the fields right after init and converts the month to 1-based, so a save without
		// any change submits the initial date.
		year = picker.getYear();
		month = picker.getMonth() + 1;
		day = picker.getDayOfMonth();
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editParams.addRule(RelativeLayout.CENTER_IN_PARENT, frameBound_.getId());
		frameBound_.addView(picker, editParams);
	}

	/**
	 * The save button is pinned to the bottom of frameBound_; its click handler reads the fields
	 * at click time, so it submits the latest picked date.
	 */
	public void addBottomBar() {
		TextView saveTextView = new TextView(activity);
		RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60.0f * scale_h));
		saveParams.leftMargin = isLandscape ? (int) (24.0f * scale_w)
				: (int) (21.0f * scale_w);
		saveParams.rightMargin = isLandscape ? (int) (24.0f * scale_w)
				: (int) (21.0f * scale_w);
		saveParams.bottomMargin = isLandscape ? (int) (20.0f * scale_h)
				: (int) (23.0f * scale_h);
		saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				frameBound_.getId());
		saveTextView.setLayoutParams(saveParams);
		saveTextView.setText(KNPlatformResource.getInstance().getString(
				activity, "k9_dashboard_profile_save_button"));
		saveTextView.setGravity(Gravity.CENTER);
		saveTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		saveTextView
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w)
								: (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		// The stroke width is 2 when scale_w exceeds 1.0, and 1 otherwise.
		saveTextView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, true, true, true, 10.0f, 0,
				UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1.0f ? 2 : 1));
		frameBound_.addView(saveTextView);
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields hold the picker's initial date until onDateChanged updates them.
				resetBirthday(year, month, day);
			}
		});
	}

	/**
	 * The parameters are final so the response listener can capture them; inside it they shadow
	 * the fields, so the Intent carries exactly the date that was checked and sent.
	 */
	public void resetBirthday(final int year, final int month, final int day) {
		Calendar cal = Calendar.getInstance();
		int year_ = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based while month is 1-based, hence the +1 below: with MONTH 4 in
		// the current year, month 5 counts as the current month and passes, while 6 is rejected;
		// the current day itself passes.
		int month_ = cal.get(Calendar.MONTH);
		int day_ = cal.get(Calendar.DAY_OF_MONTH);
		// A birthday in the future is rejected
		if ((year > year_)
				|| (year == year_ && month > month_ + 1)
				|| (year == year_ && month == month_ + 1 && day > day_)) {
			Toast.makeText(
					activity,
					KNPlatformResource.getInstance().getString(activity,
							"k9_reset_birthday_error_toast"),
					Toast.LENGTH_LONG).show();
		} else {
			// The date string is not zero-padded (a month of 3 gives -3-), which
			// SimpleDateFormat's numeric fields still parse; if parsing throws, the trace is
			// printed, setBirthday is skipped, and the request is still sent.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			String date = String.valueOf(year) + "-" + String.valueOf(month)
					+ "-" + String.valueOf(day);
			BirthdayEditModel model = new BirthdayEditModel();
			model.setBasicParams();
			// Missing preferences yield empty strings for uid and token.
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token = PreferenceUtils.loadString(activity, "login_token", "");
			try {
				model.setBirthday(dateformat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			model.setUid(uid);
			model.setToken(token);
			// Message 11 goes out before the request; message 12 follows on both the error path
			// and the response path.
			handler.sendEmptyMessage(11);

			KLog.d(TAG, model.toUrl());
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(12);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};
			Map<String, String> params = new HashMap<String, String>();

			CustomVolleyRequest request = new CustomVolleyRequest(
					model.toUrl(),
					params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handler.sendEmptyMessage(12);
							mHandler.sendEmptyMessage(5);
							KLog.d(TAG, response.toString());
							// optInt returns 0 when the key is missing, so the has check is what
							// turns a response without error into a failure; only an explicit
							// error of 0 counts as success.
							int error = response.optInt("error");
							if (!response.has("error") || error != 0) {
								// Error codes 1..19 mean the session is invalid
								if (error > 0 && error < 20) {
									String msg = response.optString("msg");
									CommonDialog
											.onErrorCodeWithCallback(
													activity,
													msg,
													new CommonDialog.CommonDialogCallback() {
														@Override
														public void callback() {
															LoginController
																	.getInstance()
																	.logout(activity,
																			handler);
														}
													}, false);
								} else if (response.has("msg")) {
									CommonDialog
											.onErrorCode(
													activity,
													TextUtils
															.isEmpty(response
																	.optString("msg")) ? ""
															: response
																	.optString("msg"));
								} else {
									// Reached when error is outside 1..19, or missing, and the
									// response carries no msg.
									CommonDialog.onServerError(activity);
								}
							} else {
								// Only a date the user changed is pushed to the profile view, as a
								// Birthday update carrying year, 1-based month and day extras.
								if (isDateSet) {
									Intent data = new Intent();
									data.putExtra("year", year);
									data.putExtra("month", month);
									data.putExtra("day", day);
									activity.cnProfileView.updateView(
											"Birthday", data);
									activity.cnProfileView.getFrameBound()
											.invalidate();
								}
							}

						}
					}, errorListener);

			// A new request queue is created and started on every save, using the root activity's
			// application context.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(
					KNPlatform.getInstance().getRootActivity()
							.getApplicationContext());
			mQueue.add(request);
			mQueue.start();
		}
	}

	/**
	 * Returns the outer layout, which stays null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
