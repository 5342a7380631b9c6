/*
 * Handles the alarm broadcasts armed by LocalNotification. It posts each one as a status-bar
 * notification that reopens the app and, while the app is in the foreground, passes the stored
 * callback parameter to the listener. The listener and its parameter are static, are set through
 * setListener before the alarm is armed, and the listener is cleared after it fires once. A later
 * notification reaches no listener unless LocalNotification.set is called again. The parameter
 * stays, so later notifications still carry it in their launch intent.
 */
package com.ixnovio.platform.api.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver {

	
	private static final String TAG = "LocalNotificationReceiver";
	/**
	 * Upper bound on the recent tasks searched for this app's entry intent.
	 */
	private static final int CHECK_TASK_NUM = 50;

	private static LocalNotificationListener mListener = null;
	private static String mCallbackParam = null;

	public static void setListener(LocalNotificationListener listener, String callbackParam) {
		mListener = listener;
		mCallbackParam = callbackParam;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		KLog.d(TAG, intent.toString());

		// Broadcasts with any other action are dropped. A matching one is always posted, whether
		// the app is in the foreground or the background.
		if (!intent.getAction().equals(context.getPackageName()+".localnotification")) {
			return;
		}

		notify(context, intent);

		// only deliver the callback while the application is in foreground
		if(!KNPlatform.getInstance().isInBackground()){
			if (mListener != null) {
				mListener.onNotified(mCallbackParam);
				// Cleared so the callback is delivered at most once per set.
				mListener = null;
			}
		}

	}

	public void notify(Context context,Intent intent) {

		// Defaults to 0 if the extra is missing. The notification is posted under this id, which
		// is the id LocalNotification.cancel later removes.
		int notifyId = intent.getIntExtra("notifyId", 0);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);


		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String barMessage = intent.getStringExtra("barMessage");
		KLog.d(TAG,"notifyId="+notifyId+",title="+title+",message="+message+",barMessage="+barMessage);

		Intent notificationIntent = null;
		PackageManager packageManager = context.getPackageManager();


		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks for a recent task of this package and reuses its base intent, so a tap returns to
		// that task's entry point. If no task matches, the launch intent below is used instead.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(CHECK_TASK_NUM, 0);
		for (ActivityManager.RecentTaskInfo info : recentTasks) {
			if (info.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
				notificationIntent = info.baseIntent;
				break;
			}
		}

		
		// if above method is failed, launch normal method. 
        if (notificationIntent == null) {
            notificationIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        }

		// Lets the launched activity read the callback parameter under LocalNotification.KEY.
		if( notificationIntent != null && mCallbackParam != null) {
		    notificationIntent.putExtra(LocalNotification.KEY, mCallbackParam);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
		// PendingIntent. The latest intent's extras replace earlier ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int icon = 0;
		// A drawable named k9_custom_notification_icon wins over the app icon. If neither is
		// found, icon stays 0 and nothing is posted.
		if(context.getResources().getIdentifier("k9_custom_notification_icon", "drawable", context.getPackageName()) > 0){
			icon = context.getResources().getIdentifier("k9_custom_notification_icon", "drawable", context.getPackageName());
		}else{
			try {
				ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				icon = app.icon;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
		}




		if( icon > 0 ) {
			// The channel id and name are both TAG. Creating a channel that already exists with
			// the same id does not add a second one.
			nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(context, TAG).setSmallIcon(icon).setTicker(barMessage).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
			// Plain assignment sets auto-cancel as the only flag, so the notification is removed
			// when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(notifyId, notification);
		}
	}

}
