/*
 * Keeps the game's root activity and init configuration in a lazily created singleton and derives
 * from them the market, channel, language and device identifiers that requests carry. init must
 * run first, because almost every other method reads rootActivity or configuration, which stay
 * null until then. Each device value is looked up on its first request and cached in a field. A
 * failed lookup stores "none", so the empty-string check in each getter stops further lookups.
 * getFrameBound builds one shared banner frame, and KNPlatformLifeCycle sets the background flag.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformRegion;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Process-wide singleton that holds the game's root activity and its init configuration, starts
 * the login and hands out the device values that every request carries.
 */
public class KNPlatform {

	/**
	 * Created lazily by the synchronized getInstance, so two threads racing on the first call
	 * still get one object, which is then kept for the life of the process.
	 */
	private static KNPlatform manager;

	private Activity rootActivity;

	private KNInitConfiguration configuration;

	private String appId;

	/**
	 * Guards only the one-time CookieSyncManager setup. Later init calls still replace the
	 * activity and the configuration.
	 */
	private boolean didInitialized = false;

	/**
	 * Set by KNPlatformLifeCycle as the platform's activities resume and pause.
	 */
	private boolean inBackground = false;

	private FrameLayout rootLayout;

	public static final int HEIGHT = 50;

	public static synchronized KNPlatform getInstance() {
		if (manager == null) {
			manager = new KNPlatform();
		}
		return manager;
	}

	private KNPlatform() {
	}

	/**
	 * Stores the game's activity and configuration and hands the app id and key to the
	 * VariableManager that the request signatures read.
	 */
	public void init(Activity _rootActivity, KNInitConfiguration _configuration) {
		// Every call replaces the activity and configuration, but values already cached, such as
		// the package name, the device ids and the banner frame, are not rebuilt. The
		// configuration must carry a server mode, because its name is saved to preferences below.
		// A null mode throws before didInitialized is set, leaving isInit false.
		rootActivity = _rootActivity;
		configuration = _configuration;
		appId = _configuration.getAppId();
		// The app id and key also go to VariableManager because request models such as
		// CalculateModel read the key from there, not from the configuration.
		VariableManager.getInstance().setAppId(_configuration.getAppId());
		VariableManager.getInstance().setAppKey(_configuration.getAppKey());
		// Read back by the single sign-on and the saved weak account.
		PreferenceUtils.saveString(_rootActivity, PreferenceUtils.PREFS_SERVER_MODE, _configuration.getServerMode().name());

		if (!didInitialized) {
			// The cookie store that the requests and web views share needs a context first.
			CookieSyncManager.createInstance(_rootActivity);
		}
		didInitialized = true;
	}

	public boolean isInit() {
		return didInitialized;
	}

	/**
	 * Opens the login screen over the game.
	 */
	public void login() {
		// rootActivity is the context here and is null before init, so login must come after init.
		Intent intent = new Intent(rootActivity, KNPlatformLoginActivity.class);
		rootActivity.startActivity(intent);
	}

	/**
	 * These three setters only hand the callbacks to the KNPlatformListener singleton; nothing is
	 * kept here.
	 */
	public void setKNPlatformCallback(KNPlatformListener.PlatformCallback callback) {
		KNPlatformListener.getInstance().setPlatformCallback(callback);
	}

	public void setKNPlatformCustomServiceCallback(KNPlatformListener.PlatformCustomServiceCallback callback) {
		KNPlatformListener.getInstance().setPlatformCustomServiceCallback(callback);
	}

	public void setKNPlatformSystemMessageCallback(KNPlatformListener.PlatformSystemMessageCallback callback) {
		KNPlatformListener.getInstance().setPlatformSystemMessageCallback(callback);
	}

	public Activity getRootActivity() {
		return rootActivity;
	}

	public KNInitConfiguration getConfiguration() {
		return configuration;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * Both region checks compare with ==, which is correct for enums. A region left unset makes
	 * both return false.
	 */
	public boolean isUS() {
		return configuration.getRegion() == KNPlatformRegion.US;
	}

	public boolean isCN() {
		return configuration.getRegion() == KNPlatformRegion.CN;
	}

	// ----------------------------------------------------------------------------
	// market and channel, from the app's string resources
	// ----------------------------------------------------------------------------

	/**
	 * The market the app is built for, from the string k9_production ("googleplay" or "amazon").
	 */
	private String getMarket() {
		// A resource id of 0 means the app defines no such string, which yields "", so both market
		// checks then return false.
		int id = KNPlatformResource.getInstance().getStringResourceId(rootActivity, "k9_production");
		return id == 0 ? "" : rootActivity.getString(id);
	}

	public boolean isAmazonMarket() {
		// equalsIgnoreCase, so a resource value of "Amazon" or "AMAZON" also matches.
		return "amazon".equalsIgnoreCase(getMarket());
	}

	public boolean isGooglePlayMarket() {
		return "googleplay".equalsIgnoreCase(getMarket());
	}

	/**
	 * The channel code the app is built for, from the string k9_chcode.
	 */
	public String getChcode() {
		// Same lookup as getMarket, but the value is returned as written, with no case change, and
		// "" when the string is undefined.
		int id = KNPlatformResource.getInstance().getStringResourceId(rootActivity, "k9_chcode");
		return id == 0 ? "" : rootActivity.getString(id);
	}

	// ----------------------------------------------------------------------------
	// package name and language
	// ----------------------------------------------------------------------------
	private String packageName;

	public String getPackageName() {
		// Read from the activity once and then cached.
		if (packageName == null) {
			packageName = rootActivity.getPackageName();
		}
		return packageName;
	}

	/**
	 * The language of the device's current locale, e.g. "en".
	 */
	public String getLang() {
		// Not cached, so a locale change while the game runs shows up on the next call.
		return rootActivity.getResources().getConfiguration().locale.getLanguage();
	}

	// ----------------------------------------------------------------------------
	// android id
	// ----------------------------------------------------------------------------
	private String mAndroidId;

	public String getAndroidId() {
		// If there is no activity yet, calcAndroidId leaves the field null and the lookup runs
		// again next time. Once a real id or "none" is stored, it is kept.
		if (TextUtils.isEmpty(mAndroidId)) {
			this.calcAndroidId(rootActivity);
		}
		return mAndroidId;
	}

	private void calcAndroidId(Activity act) {
		if (act != null) {
			try {
				mAndroidId = Settings.Secure.getString(act.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (mAndroidId == null) {
					mAndroidId = "none";
				}
			} catch (Exception ex) {
				mAndroidId = "none";
			}
		}
	}

	// ----------------------------------------------------------------------------
	// device id
	// ----------------------------------------------------------------------------
	private String mDeviceId;

	public String getDeviceId() {
		if (TextUtils.isEmpty(mDeviceId)) {
			this.calcDeviceId(rootActivity);
		}
		return mDeviceId;
	}

	/**
	 * IMEI, else the MAC address, else "none".
	 */
	private void calcDeviceId(Activity act) {
		if (act != null) {
			try {
				TelephonyManager tMgr = (TelephonyManager) act
						.getSystemService(Context.TELEPHONY_SERVICE);
				String telephonyId = tMgr.getDeviceId();
				// A non-null IMEI wins even when it is empty, but an empty one is looked up again
				// on the next call because getDeviceId tests isEmpty.
				if (telephonyId != null) {
					mDeviceId = telephonyId;
				} else {
					// getMacAddress turns an empty address into "none", which passes the length
					// check. For example, with no IMEI and an empty Wi-Fi MAC, mMacAddress becomes
					// "none" and so does mDeviceId.
					String mac = getMacAddress();
					if (mac != null && mac.length() > 0) {
						mDeviceId = mac;
					} else {
						mDeviceId = "none";
					}
				}
			} catch (Exception ex) {
				// Any failure, including one thrown by getMacAddress, which catches nothing
				// itself, ends as "none".
				mDeviceId = "none";
			}
		}
	}

	public String getDeviceName() {
		// Read fresh on each call and percent-encoded for use in urls; for example, a brand of "My
		// Phone" becomes "My%20Phone".
		String build = Build.BRAND;
		if (TextUtils.isEmpty(build)) {
			build = "none";
		}
		return Uri.encode(build);
	}

	// ----------------------------------------------------------------------------
	// IMSI
	// ----------------------------------------------------------------------------
	private String mIMSI;

	public String getIMSI() {
		if (TextUtils.isEmpty(mIMSI)) {
			this.calcIMSI(rootActivity);
		}
		return mIMSI;
	}

	private void calcIMSI(Activity act) {
		if (act != null) {
			try {
				TelephonyManager tm = (TelephonyManager) act
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A null or empty subscriber id is stored as "none", so it is not looked up again.
				mIMSI = tm.getSubscriberId();
				if (TextUtils.isEmpty(mIMSI)) {
					mIMSI = "none";
				}
			} catch (Exception ex) {
				mIMSI = "none";
			}
		}
	}

	// ----------------------------------------------------------------------------
	// MAC address
	// ----------------------------------------------------------------------------
	private String mMacAddress;

	public String getMacAddress() {
		if (TextUtils.isEmpty(mMacAddress)) {
			this.calcMacAddress(rootActivity);
		}
		return mMacAddress;
	}

	private void calcMacAddress(Activity act) {
		if (act != null) {
			// The Wi-Fi service comes from the application context. There is no try here, so an
			// exception reaches the caller.
			WifiManager wMgr = (WifiManager) act.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			mMacAddress = wMgr.getConnectionInfo().getMacAddress();
			if (TextUtils.isEmpty(mMacAddress)) {
				mMacAddress = "none";
			}
		}
	}

	// ----------------------------------------------------------------------------
	// application version
	// ----------------------------------------------------------------------------
	private int mAppVerCode;

	public int getAppVer() {
		// 0 means "not yet read", so a failed lookup or a real version code of 0 is retried on
		// every call. The return value of calcAppVer is not used; the field is read instead.
		if (mAppVerCode == 0) {
			calcAppVer(rootActivity);
		}
		return mAppVerCode;
	}

	private int calcAppVer(Activity act) {
		if (act == null) {
			return 0;
		}
		try {
			PackageInfo pInfo = act.getPackageManager().getPackageInfo(
					act.getPackageName(), PackageManager.GET_META_DATA);
			mAppVerCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return mAppVerCode;
	}

	public String getOsver() {
		// The API level as a decimal string, for example "23".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	// ----------------------------------------------------------------------------
	// the frame over the game that the bottom banner goes into
	// ----------------------------------------------------------------------------

	/**
	 * A full-width frame, HEIGHT dp high, pinned to the bottom of the root activity; built on the
	 * first call and hidden until a banner shows it.
	 */
	public FrameLayout getFrameBound() {
		// Built once and reused by every caller. Android views must be created and attached on the
		// UI thread, so the first call has to come from there.
		if (rootLayout == null) {
			rootLayout = new FrameLayout(rootActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					KNPlatformResource.getInstance().dp2px(rootActivity, HEIGHT));
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM;
			// Black with alpha 128 of 255, so the game shows through the strip at about half
			// opacity.
			rootLayout.setBackgroundColor(Color.BLACK);
			rootLayout.getBackground().setAlpha(128);
			rootActivity.addContentView(rootLayout, params);
			// GONE rather than INVISIBLE, so the hidden frame takes no space and receives no
			// touches until a banner makes it visible.
			rootLayout.setVisibility(View.GONE);
		}
		return rootLayout;
	}

	// ----------------------------------------------------------------------------
	// foreground state
	// ----------------------------------------------------------------------------

	public boolean isInBackground() {
		return inBackground;
	}

	/**
	 * Package-private, so only classes in com.ixnovio.platform, such as KNPlatformLifeCycle, can
	 * change the flag.
	 */
	void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}
}
