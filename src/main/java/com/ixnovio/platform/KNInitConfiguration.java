/*
 * Holds the game's settings. The instance fields are plain getters and setters that the game fills
 * before calling KNPlatform.init, while the static fields are mutable globals read across the
 * process. No setter checks its input, so an unset region makes both isUS and isCN false, and an
 * unset server mode fails when init stores its name.
 */
package com.ixnovio.platform;

/**
 * What the game passes to KNPlatform.init: its app id and key, the region it runs in and the
 * server mode. The static fields are shared settings: the party ids the server uses for the
 * social accounts, and the background colour of the platform's dialogs.
 */
public class KNInitConfiguration {

	public static enum KNPlatformRegion {
		CN,
		JP,
		KR,
		TC,
		US
	}

	public static enum KNPlatformServerMode {
		PRODUCTION,
		SANDBOX
	}

	/**
	 * The pid fields and bgColor are public and non-final, so a change made here reaches every
	 * later reader in the process.
	 */
	public static String facebookPid = "facebook";

	public static String twitterPid = "twitter";

	public static String googlePlusPid = "googleplus";

	public static int bgColor = 0xff7d8fa0;

	private String appId;

	private String appKey;

	private KNPlatformRegion region;

	private KNPlatformServerMode serverMode;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public KNPlatformRegion getRegion() {
		return region;
	}

	public void setRegion(KNPlatformRegion region) {
		this.region = region;
	}

	public KNPlatformServerMode getServerMode() {
		return serverMode;
	}

	public void setServerMode(KNPlatformServerMode serverMode) {
		this.serverMode = serverMode;
	}
}
