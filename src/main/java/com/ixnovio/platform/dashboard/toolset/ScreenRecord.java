/*
 * Records the screen to an MP4 file with MediaProjection and MediaRecorder, driven by messages
 * posted to its Handler. onCreate starts and binds FxService, and only after the binding connects
 * does create() read the root activity's display density, configure and prepare the recorder,
 * build a hidden toggle button and pass the handler to the service. Message 0 starts a recording:
 * the first time, shareScreen asks for capture permission and onActivityResult starts the
 * recorder; later, the existing projection is reused. Message 1 stops the recorder, releases the
 * virtual display, stops FxService, opens ShareFBActivity and finishes the activity after one
 * second. create() must run before any message arrives, because the handler uses the toggle and
 * the recorder it builds.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("NewApi")
public class ScreenRecord extends Activity {

    private static final String TAG = "ScreenRecord";
	/**
	 * Runs when the projection stops. If a recording is under way, it unchecks the toggle,
	 * releases the display, stops the recorder while ignoring a failed stop, and resets and
	 * prepares the recorder with a new file name; clearing the projection makes the next start ask
	 * for permission again.
	 */
	private class MediaProjectionCallback extends MediaProjection.Callback {
		@Override
		public void onStop() {
			if (mToggleButton.isChecked()) {
				mToggleButton.setChecked(false);
				try {
					stopScreenSharing();
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
				}
				mMediaRecorder.reset();
				KLog.d(TAG, "Recording Stopped");
				initRecorder();
				prepareRecorder();
			}
			mMediaProjection = null;
			KLog.d(TAG, "MediaProjection Stopped");
		}
	}
	private static final int PERMISSION_CODE = 1;
	/**
	 * The virtual display and the video are always 480 by 640; only the density comes from the
	 * real screen.
	 */
	private static final int DISPLAY_WIDTH = 480;
	private static final int DISPLAY_HEIGHT = 640;
	private int mScreenDensity;
	private MediaProjectionManager mProjectionManager;
	private MediaProjection mMediaProjection;
	private VirtualDisplay mVirtualDisplay;
	private MediaProjectionCallback mMediaProjectionCallback;
	private ToggleButton mToggleButton;

	// 录制时间，用于文件名
	private String recordTime;

	private Activity activity;
	private MediaRecorder mMediaRecorder;
	private boolean isRecord = false;
	private FxService service2;
	private Intent intent;


	public ScreenRecord(KNPlatformDashboardActivity a, boolean record) {
		isRecord = record;
	}
	public ScreenRecord() {

	}

	// 服务连接
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			KLog.d(TAG,"onserviceConneted");
			// The binder is cast to FxService.Mybind to reach the service, and create() runs only
			// once that reference is set.
			final FxService.Mybind ss = (FxService.Mybind) service;
			service2 = ss.getService();
			create();

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KLog.d(TAG, "onCreate");
		Intent servIntent = new Intent(this, FxService.class);
		// The service is both started and bound, so it keeps running after unbinding until message
		// 3 stops it.
		this.startService(new Intent(this, FxService.class));
		this.bindService(servIntent, conn, Context.BIND_AUTO_CREATE);
	}
	public void create()
	{

		DisplayMetrics metrics = new DisplayMetrics();
		// Display metrics, system services and the toggle all come from the platform's root
		// activity, not from this one.
		activity = KNPlatform.getInstance().getRootActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenDensity = metrics.densityDpi;
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder has to be configured before prepare, and prepared before start or
		// getSurface.
		initRecorder();
		prepareRecorder();

		mProjectionManager = (MediaProjectionManager) activity
				.getSystemService(MEDIA_PROJECTION_SERVICE);

		mToggleButton = new ToggleButton(activity);
		mMediaProjectionCallback = new MediaProjectionCallback();
		KLog.d(TAG, (mMediaRecorder == null)+"");
		KLog.d(TAG, (mProjectionManager == null)+"");
		KLog.d(TAG, (mToggleButton == null)+"");
		KLog.d(TAG, (mMediaProjectionCallback==null)+"");
		KLog.d(TAG,"service2 == null?"+(service2==null));
		// This line needs service2, which onServiceConnected sets just before calling create().
		service2.setHandler(handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(conn);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 final Intent data) {
		KLog.e(TAG, "onActivityResult");
		if (requestCode != PERMISSION_CODE) {
			KLog.e(TAG, "Unknown request code: " + requestCode);
			return;
		}
		KLog.e(TAG, 170 + "");
		// On a denied request the toggle is forced off, FxService is stopped and the activity
		// finishes.
		if (resultCode != RESULT_OK) {
			Toast.makeText(activity,
					"Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
			mToggleButton.setChecked(false);
			handler.sendEmptyMessage(3);
			finish();
			return;
		}
		// The granted result yields the projection, and its stop callback re-arms the recorder as
		// described on that class.
		mMediaProjection = mProjectionManager.getMediaProjection(resultCode,
				data);
		mMediaProjection.registerCallback(mMediaProjectionCallback, null);
		// The virtual display draws into the recorder's surface, so screen frames go into the
		// output file.
		mVirtualDisplay = createVirtualDisplay();


		try {
			// Sets flag to true in the isRecorder preferences, committed synchronously, before the
			// recorder starts; a failure to start is swallowed.
			SharedPreferences mySharePreferences=KNPlatform.getInstance().getRootActivity().getSharedPreferences("isRecorder",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = mySharePreferences.edit();
			editor1.putBoolean("flag", true);
			editor1.commit();
			mMediaRecorder.start();
		} catch (IllegalStateException e) {

		}
	}

	public void onToggleScreenShare(ToggleButton btn) {
		KLog.d(TAG,"onToggleScreenShare");
		// The handler sets the toggle just before calling, so its state picks start or stop.
		if (btn.isChecked()) {
			KLog.d(TAG,"start Record");
			shareScreen();
		} else {

			try {
				// A failed stop finishes the activity, but the reset, release and service stop
				// below still run.
				mMediaRecorder.stop();
			} catch (Exception e) {
				finish();
			}

			KLog.d(TAG, "stop Record");
			mMediaRecorder.reset();
			stopScreenSharing();
			handler.sendEmptyMessage(3);
			intent = new Intent(ScreenRecord.this,
					KNPlatformShareActivity.class);
			intent.putExtra("type", FACEBOOK_SHARE_VIDEO_TYPE);
			// Title and description both use recordTime, and each is added only when recordTime is
			// non-empty.
			if (!TextUtils.isEmpty(recordTime)) {
				intent.putExtra("contentTitle", recordTime);
			}
			if (!TextUtils.isEmpty(recordTime)) {
				intent.putExtra("contentDescription", recordTime);
			}
			if (!TextUtils.isEmpty("/sdcard/kick9_record_"+recordTime+".mp4")) {
				intent.putExtra("videoUrl", "/sdcard/kick9_record_"+recordTime+".mp4");
			}
			if (!TextUtils.isEmpty("111")) {
				intent.putExtra("previewPhoto",
						"http://ss.bdimg.com/static/superman/img/logo/bd_logo1_31bdc765.png");
			}
			// One second after teardown a background thread finishes the activity; called from the
			// handler on the main thread, runOnUiThread runs showDialog at once, so
			// ShareFBActivity starts first.
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();

					if(!isFinishing()){
						onDestroy();
					}

					if(!isFinishing()){
						unbindService(conn);
					}

				}
			}).start();
			runOnUiThread(new  Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});

		}
	}

	/**
	 * Opens ShareFBActivity with the recording's timestamp under the key str.
	 */
	private void showDialog() {
		Intent intent2 = new Intent();
		intent2.putExtra("str", recordTime);
		intent2.setClass(ScreenRecord.this, ShareFBActivity.class);
		startActivity(intent2);
	}

	private void shareScreen() {
		KLog.e(TAG, "shareScreen");
		Intent intent = mProjectionManager.createScreenCaptureIntent();
		// Without a projection, this asks for permission and returns, and recording starts in
		// onActivityResult; if no activity handles the request, this one finishes.
		if (mMediaProjection == null) {
			try {
				startActivityForResult(intent, PERMISSION_CODE);
			}catch (ActivityNotFoundException e){
				finish();
			}

			KLog.e(TAG, "shareScreen  faile");
			return;
		}
		mVirtualDisplay = createVirtualDisplay();
		mMediaRecorder.start();
	}

	private void stopScreenSharing() {
		KLog.d(TAG, "stopScreenSharing");
		// Does nothing when no display was created.
		if (mVirtualDisplay == null) {
			return;
		}
		mVirtualDisplay.release();
	}

	private VirtualDisplay createVirtualDisplay() {
		KLog.d(TAG, "createVirtualDisplay");
		// The recorder surface is only valid after prepare; AUTO_MIRROR copies the default
		// display's content onto it.
		return mMediaProjection.createVirtualDisplay("KNPlatformDashboardActivity",
				DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				mMediaRecorder.getSurface(), null /* Callbacks */,
				null /* Handler */);
	}

	/**
	 * A failed prepare finishes the activity.
	 */
	private void prepareRecorder() {
		KLog.d(TAG, "prepareRecorder");
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}

	}

	private void initRecorder() {
		KLog.d(TAG, "initRecorder");
		// A new timestamp is taken on every call, so each recording gets its own file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy：MM：dd：HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		recordTime = formatter.format(curDate);
		// Sources are set before the output format, and the format before the encoders, size and
		// output file, as MediaRecorder requires.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// The video is encoded at 512000 bits per second and 30 frames per second, at the fixed
		// display size.
		mMediaRecorder.setVideoEncodingBitRate(512000);
		mMediaRecorder.setVideoFrameRate(30);
		mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
		mMediaRecorder.setOutputFile("/sdcard/com.ixnovio.platform/imagecache/kick9_record_"+recordTime+".mp4");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 starts recording, 1 stops it and 3 stops FxService; any other value is ignored.
			switch (msg.what) {
				case 0:
					mToggleButton.setChecked(true);
					onToggleScreenShare(mToggleButton);
					break;
				case 1:

					mToggleButton.setChecked(false);
					onToggleScreenShare(mToggleButton);
					break;
				case 3:
					// FxService is stopped through the root activity, the same context used in
					// create().
					Intent ii = new Intent(activity,FxService.class);
					activity.stopService(ii);
					break;
			}

		}
	};
	/**
	 * Sent as the type extra of the share intent built when recording stops.
	 */
	private String FACEBOOK_SHARE_VIDEO_TYPE = "facebook_share_video";
}
