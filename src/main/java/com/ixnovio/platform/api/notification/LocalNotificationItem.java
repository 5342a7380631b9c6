/*
 * Plain value object describing one scheduled local notification, filled through setters and read
 * back field by field or as JSON through buildJson. Nothing here schedules anything or checks its
 * values, so an interval of 0 or a duplicate notifyId is passed on as given.
 */
package com.ixnovio.platform.api.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local notification to show after interval seconds: its title, message, status bar text, id,
 * and the parameters handed back when it fires.
 */
public class LocalNotificationItem {
    private String title;
    private String message;
    private String barMessage;
    private int notifyId;
    private long interval;
    private String callbackParams;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBarMessage() {
        return barMessage;
    }

    public void setBarMessage(String barMessage) {
        this.barMessage = barMessage;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getCallbackParams() {
        return callbackParams;
    }

    public void setCallbackParams(String callbackParams) {
        this.callbackParams = callbackParams;
    }

    /**
     * The item under the bridge's own keys: title, message, barmessage, notifyid, interval,
     * callbackparams.
     */
    public JSONObject buildJson() {
        // Null strings drop their key, because org.json's put removes a mapping on null, while
        // notifyid and interval are always written. For example, with only title "Hi" and interval
        // 60 set, the result is {"title":"Hi","notifyid":0,"interval":60}.
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("message", message);
            json.put("barmessage", barMessage);
            json.put("notifyid", notifyId);
            json.put("interval", interval);
            json.put("callbackparams", callbackParams);
        } catch (JSONException e) {
            // A failure is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
