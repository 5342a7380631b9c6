/*
 * Shows a draggable floating button in a system-alert window while a screen-recording activity
 * runs, and reports button toggles to a handler. onStartCommand builds the overlay only when the
 * intent carries the boolean extra manual set to true; createFloatView then launches ScreenRecord
 * from the platform's root activity. A client binds through Mybind to reach this instance and must
 * call setHandler before the button is tapped, since the click listener sends messages 0 and 1 to
 * that handler.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

public class FxService extends Service {

	private static final String TAG = "FxService";
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	Button mFloatView;

	private Handler handler;

	WindowManager.LayoutParams wmParams;
	/**
	 * Starts true, so the first tap flips it to false, sends message 1 and removes the overlay.
	 */
	private boolean isRecord = true;

	/**
	 * Context used to load button drawables; with the no-argument constructor it is the service
	 * itself.
	 */
	private FxService activity = this;
	private FxService service;

	private Mybind binder = new Mybind();

	public FxService() {
	}

	/**
	 * A null argument falls back to this instance.
	 */
	public FxService(FxService activity) {
		this.activity = activity == null ? this : activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		KLog.d(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KLog.d(TAG, "onStartCommand");
		// A null intent or an absent manual extra leaves the service running with no overlay.
		if (intent != null) {
			if (intent.getBooleanExtra("manual",false))
				createFloatView();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void createFloatView() {
		// Removes an overlay from an earlier start so only one is shown; IllegalArgumentException
		// means it was already removed, for example by the stop tap.
		if (mFloatLayout != null) {
			try {
				mWindowManager.removeView(mFloatLayout);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		wmParams = new WindowManager.LayoutParams();
		Application application = getApplication();
		mWindowManager = (WindowManager) application.getSystemService(
				Application.WINDOW_SERVICE);
		// TYPE_SYSTEM_ALERT draws over other apps, and FLAG_NOT_FOCUSABLE lets key input reach the
		// window below.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = new LinearLayout(this);
		LinearLayout.LayoutParams floatparams = new LinearLayout.LayoutParams(
				200, 200);
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = new Button(this);
		mFloatView
				.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(
						this, "new_k9_toolset_video_play"));
		LinearLayout.LayoutParams mviewParams = new LinearLayout.LayoutParams(
				180, 180);
		mFloatLayout.addView(mFloatView, mviewParams);

		// Measuring now gives the button a measured size, which the touch listener needs to centre
		// it under the finger.
		mFloatLayout
				.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
		// drag the floating button along with the finger
		mFloatView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Centres the button on the touch point, 25 pixels higher; returning false lets
				// taps still reach the click listener.
				wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
				wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				return false;
			}
		});

		Intent intent = new Intent();
		// A null root activity throws NullPointerException, which is caught, so only the recording
		// screen is skipped and the overlay stays.
		try {
			intent.setClass(KNPlatform.getInstance().getRootActivity(),
					ScreenRecord.class);
			KNPlatform.getInstance().getRootActivity().startActivity(intent);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} 

		// Switches to the stop icon, matching isRecord being true while recording runs.
		mFloatView
				.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(
						activity, "new_k9_toolset_video_stop"));
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRecord = !isRecord;
				if (isRecord) {
					// Message 0 when resuming, 1 when stopping; handler must already be set
					// through setHandler.
					handler.sendEmptyMessage(0);
					mFloatView.setBackgroundDrawable(KNPlatformResource
							.getInstance().getDrawable(activity,
									"new_k9_toolset_video_stop"));
				} else {
					handler.sendEmptyMessage(1);
					mFloatView.setBackgroundDrawable(KNPlatformResource
							.getInstance().getDrawable(activity,
									"new_k9_toolset_video_play"));
					if (mFloatLayout != null) {
						mWindowManager.removeView(mFloatLayout);
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// The overlay may already be gone after the stop tap, so the resulting
		// IllegalArgumentException is caught.
		try {
			if (mFloatLayout != null) {
				mWindowManager.removeView(mFloatLayout);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public FxService getService() {
		return this;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returned from onBind, so a bound client can get this instance and call setHandler.
	 */
	public class Mybind extends Binder {
		public FxService getService() {
			return FxService.this;
		}
	}

	public void setService(FxService service) {
		this.service = service;
	}
}
