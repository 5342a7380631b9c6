/*
 * Reads the channel's party id and two on/off switches from string resources. Both switches go
 * through isOn, which looks the named string up by name at run time, so a build without that
 * string reads as off.
 */
package com.ixnovio.platform.channel;

import android.content.Context;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The distribution channel the app is built for. A channel build puts its party id in place of
 * the placeholder; the placeholder means the platform's own login is used.
 */
public class Channel {

	private String pid = "kick9_channel_place_holder";

	public String getPid() {
		return pid;
	}

	/**
	 * The string k9_channel_is_console_game set to "1" hides the dashboard's tabs.
	 */
	public static boolean dashboardIsHide(Context context) {
		return isOn(context, "k9_channel_is_console_game");
	}

	/**
	 * The string k9_dashboard_hide_gamecenter set to "1" hides the game center tab.
	 */
	public static boolean gameCenterIsHide(Context context) {
		return isOn(context, "k9_dashboard_hide_gamecenter");
	}

	private static boolean isOn(Context context, String name) {
		int id = KNPlatformResource.getInstance().getStringResourceId(context, name);
		// A resource id of 0 means the string was not found, so the switch is off. Only the exact
		// text "1" turns it on; "true" or " 1" do not.
		return id != 0 && "1".equals(context.getString(id));
	}
}
