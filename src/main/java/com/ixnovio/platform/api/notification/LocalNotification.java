/*
 * Schedules and cancels one-shot local notifications through AlarmManager alarms, which
 * LocalNotificationReceiver turns into status-bar notifications. set checks the item, derives a
 * notification id from the app id plus the item's id, registers the foreground listener with the
 * receiver, and then arms a wake-up alarm that fires after the item's interval in seconds. The id
 * and the root activity context are kept in static fields, so cancel acts only on the most recent
 * successful set. Before any set the id is -1 and cancel does nothing.
 */
package com.ixnovio.platform.api.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.VariableManager;

public class LocalNotification {
    private static final String TAG = "LocalNotification";
	private static final String LOCAL_NOTIFICATION_ACTION_BASE = "com.ixnovio.platform";
    public static final String KEY = "kick9_local_notification_key";
	/**
	 * Milliseconds per second; setAlarm multiplies the interval in seconds by this value.
	 */
	private static final int TIMER_BASE_SEC = 1 * 1000;
	private static final long TIMER_INTERVAL_DEFAULT = 30;

    /**
     * -1 means no alarm has been set yet, and cancel checks for it before it touches mContext.
     */
    private static int mNotifyId = -1;
    private static String mActionNameSpace = null;
    /**
     * Captured on each set call and reused by setAlarm, cancelAlarm and cancel.
     */
    private static Context mContext = null;

    /**
     * send notification to status bar
     * 
     * @param item
     *            local notification item
     * @param listener
     *            callback when the notification fires while the app is in foreground
     * @return if the alarm was set
     */
    public static boolean set(LocalNotificationItem item, LocalNotificationListener listener) {
        boolean result = false;

        Integer notifyId = 0;
        Long interval = TIMER_INTERVAL_DEFAULT;
        String callbackParam = "";
        String title;
        String message;
        String barMessage;

        KLog.d(TAG, item.buildJson().toString());

        mContext = KNPlatform.getInstance().getRootActivity();

        // An empty title, message or bar message, or a negative interval, returns false before any
        // state changes. An interval of 0 is accepted and fires at once.
        if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getMessage()) || TextUtils.isEmpty(item.getBarMessage()) || item.getInterval() < 0) {
            return result;
        }

        try {
            title = item.getTitle();
            message = item.getMessage();
            barMessage = item.getBarMessage();
            interval = item.getInterval();
            KLog.d(TAG,"try－－title="+title+",message="+message+",barMessage="+barMessage);

            // An item id of 0 or less leaves the offset at 0.
            if (item.getNotifyId() > 0) {
                notifyId = item.getNotifyId();
            }

            if (!TextUtils.isEmpty(item.getCallbackParams())) {
                callbackParam = item.getCallbackParams();
            }
            // Example: app id 10000 gives sqrt 100, and item id 5 makes the id 105. The cast
            // truncates, so app id 10 gives 3. A non-numeric app id throws NumberFormatException,
            // which the catch below turns into a false result.
            mNotifyId = (int) Math.sqrt(Long.valueOf(VariableManager.getInstance().getAppId())) + notifyId;
            mActionNameSpace = LOCAL_NOTIFICATION_ACTION_BASE + "." + Long.toString(System.currentTimeMillis()) + "." + mNotifyId;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        // Each call replaces the receiver's single stored listener and parameter, so only the
        // latest set's callback can fire.
        LocalNotificationReceiver.setListener(listener, callbackParam);
        KLog.d(TAG, "id:" + mNotifyId + " interval:" + interval.toString());
        setAlarm(title, message, barMessage, interval, mNotifyId);
        result = true;

        return result;
    }

    /**
     * cancel notification from status bar
     */
    public static void cancel(){
    	// Removes both the pending alarm and a notification already shown, because the receiver
    	// posts the notification under the same id.
    	KLog.d(TAG, "Cancel. id:" + mNotifyId);
        if (mNotifyId != -1) {
            cancelAlarm(mNotifyId);
            NotificationManager noteManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            noteManager.cancel(mNotifyId);
        }
    }

    private static void setAlarm(String title, String message, String barMessage, Long interval, int notifyId) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        int intentId = notifyId;

        // This action string must match the check in LocalNotificationReceiver.onReceive, or the
        // broadcast is ignored.
        Intent intent = new Intent(mContext.getPackageName() + ".localnotification");
        intent.setPackage(mContext.getPackageName());

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("barMessage", barMessage);
        intent.putExtra("notifyId", notifyId);
        KLog.d(TAG,"setAlarm－－title="+title+",message="+message+",barMessage="+barMessage);

        // The request code is the notify id, so alarms with different ids get separate
        // PendingIntents. cancelAlarm rebuilds an equal one from the same id.
        PendingIntent pendingIntent =PendingIntent.getBroadcast(mContext, intentId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Wall-clock time that wakes the device. Example: interval 30 fires at now + 30 * 1000 =
        // 30000 ms.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +interval * TIMER_BASE_SEC,pendingIntent);
    }

    private static void cancelAlarm(int notifyId) {
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        int intentId = notifyId;

        Intent intent = new Intent(mContext.getPackageName() + ".localnotification");
        intent.setPackage(mContext.getPackageName());

        // The action, package, request code and flags match setAlarm, so AlarmManager treats this
        // PendingIntent as the same one and cancels it. Extras play no part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                intentId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        am.cancel(pendingIntent);

    }
    
    

}
