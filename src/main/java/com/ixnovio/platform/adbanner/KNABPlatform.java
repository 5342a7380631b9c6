/*
 * Keeps process-wide state for the ad banner in a lazily created singleton: the root activity, the
 * configuration, device and app identifiers, and a bottom overlay frame. init must run first with
 * a non-null activity; it sets the host and app id, and on its first success computes the Android
 * ID and app version. Other identifiers are computed on first request from rootActivity and
 * cached, with "none" or "UNKNOWN" as fallbacks. onCreate and onResume swap in the current
 * activity, and onStart builds the hidden banner frame on it.
 */
package com.ixnovio.platform.adbanner;

import android.app.Activity;
import android.content.Context;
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

import com.ixnovio.platform.adbanner.lang.PlatformRootActivityNotSetException;
import com.ixnovio.platform.resource.KNPlatformResource;

public class KNABPlatform {

  private static final String TAG = "KNABPlatform";

  /**
   * Created on the first getInstance call, which is synchronized so concurrent first calls share
   * one instance; other members are not guarded.
   */
  private static KNABPlatform manager;
  private Activity rootActivity;

  private FrameLayout rootLayout;
  /**
   * Banner height in dp; onStart converts it to pixels for the screen density.
   */
  public static final int HEIGHT = 50;

  private String appId;
  private KNABInitConfiguration configuration;

  public static synchronized KNABPlatform getInstance() {
    if (manager == null) {
      manager = new KNABPlatform();
    }
    return manager;
  }

  private KNABPlatform() {
  }

  private boolean didInitialized = false;

  /**
   * A Method to initiate the processs. Input appId to let ad service know who are your
   * @param _rootActivity
   * @param _configuration
   */

  public void init(Activity _rootActivity, KNABInitConfiguration _configuration) {

    // These assignments and initHost happen before the null check, so a null activity still
    // replaces the configuration and host before the exception is thrown.
    rootActivity = _rootActivity;
    configuration = _configuration;
    _configuration.initHost();
    appId = _configuration.getAppId();

    // Later init calls still update the activity, configuration and app id, but skip identifier
    // setup once it has succeeded.
    if (!didInitialized) {
      if (_rootActivity != null) {
        CookieSyncManager.createInstance(_rootActivity);
        calcAndroidId(_rootActivity);
        calcAppVer(_rootActivity);
        didInitialized = true;
      } else {
        throw new PlatformRootActivityNotSetException("Root Activity can not be null");
      }
    }
  }

  public boolean isInit() {
    return didInitialized;
  }

  public Activity getRootActivity() {
    return this.rootActivity;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }
  //--------------------------------------------------------------------------------------

  private String packageName;

  public String getPackageName() {
    // Cached on first call; rootActivity must already be set by init or onCreate.
    if (packageName == null) {
      packageName = rootActivity.getPackageName();
    }
    return packageName;
  }
  //--------------------------------------------------------------------------------------

  private String mAndroidId;

  public String getAndroidId() {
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
    // Both a real id and the "none" fallback are non-empty, so either is kept; only a null
    // activity leaves the field empty and allows a retry.
    if (TextUtils.isEmpty(mDeviceId)) {
      this.calcDeviceId(rootActivity);
    }
    return mDeviceId;
  }

  private void calcDeviceId(Activity act) {
    if (act != null) {
      try {
        TelephonyManager tMgr = (TelephonyManager) act
            .getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyId = tMgr.getDeviceId();
        if (telephonyId != null) {
          mDeviceId = telephonyId;
        } else {
          // Reads the cached mMacAddress field without computing it, so the MAC fallback applies
          // only if getMacAddress has already run; otherwise the result is "none".
          if (mMacAddress != null && mMacAddress.length() > 0) {
            mDeviceId = mMacAddress;
          } else {
            mDeviceId = "none";
          }
        }
      }
      catch (Exception ex) {
        mDeviceId = "none";
      }
    }
  }

  public String getDeviceName() {
    String build = Build.BRAND;
    if (TextUtils.isEmpty(build)) {
      build = "none";
    }
    // Percent-encodes the brand, e.g. a space becomes "%20", so it can go into a URL.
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
        mIMSI = tm.getSubscriberId();
        if (TextUtils.isEmpty(mIMSI)) {
          mIMSI = "none";
        }
      } catch (Exception ex) {
        mIMSI = "none";
      }
    }

    return;
  }

  // ----------------------------------------------------------------------------
  // Carrier name
  // ----------------------------------------------------------------------------
  private String mCarrier;

  public String getCarrier() {
    if (TextUtils.isEmpty(mCarrier)) {
      this.calcCarrier(rootActivity);
    }
    return mCarrier;
  }

  private void calcCarrier(Activity act) {
    // act must be non-null here. An empty or null operator name is cached as "UNKNOWN".
    String carrierName = ((TelephonyManager) act
        .getSystemService(Context.TELEPHONY_SERVICE))
        .getNetworkOperatorName();
    if (carrierName != null && carrierName.length() > 0) {
      mCarrier = carrierName;
    } else {
      mCarrier = "UNKNOWN";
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

  public void calcMacAddress(Activity act) {
    if (act != null) {
      WifiManager wMgr = (WifiManager) act
          .getSystemService(Context.WIFI_SERVICE);
      // An empty result is stored as "none", which getDeviceId would then also pick up as its
      // fallback.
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
    return mAppVerCode;
  }

  /**
   * Returns 0 and leaves mAppVerCode unchanged when act is null. If the package is not found, the
   * field keeps its previous value, 0 on first run. init ignores the return value.
   */
  private int calcAppVer(Activity act) {

    if (act == null) {
      return 0;
    }

    String packageName = act.getPackageName();

    try {
      PackageInfo pInfo = act.getPackageManager().getPackageInfo(
          packageName, PackageManager.GET_META_DATA);

      mAppVerCode = pInfo.versionCode;

    } catch (PackageManager.NameNotFoundException e) {
    }

    return mAppVerCode;
  }


  public String getOsver() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  // --------------------------------------------------------------------------------------

  public void onCreate(Activity activity) {
    // Replacing rootActivity here or in onResume makes the next onStart build a new frame for that
    // activity.
    this.rootActivity = activity;
  }


  private boolean isResumed = false;

  //--------------------------------------------------------------------------------------

  public void onStart() {

    // Built once per root activity. Later onStart calls reuse this frame until rootActivity changes.
    if (rootLayout== null || rootLayout.getContext() != this.rootActivity) {
      // The frame spans the full width at the bottom and is HEIGHT dp tall. setAlpha(128) on its
      // black background gives about half opacity (128 of 255).
      this.rootLayout = new FrameLayout(this.rootActivity);
      FrameLayout.LayoutParams customerViewLayoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          KNPlatformResource.getInstance().dp2px(KNABPlatform.getInstance().getRootActivity(), HEIGHT)
      );
      customerViewLayoutParams.bottomMargin = 0;
      customerViewLayoutParams.gravity = Gravity.BOTTOM;
      rootLayout.setBackgroundColor(Color.BLACK);
      rootLayout.getBackground().setAlpha(128);
      rootActivity.addContentView(rootLayout, customerViewLayoutParams);
      // Added in the GONE state, so it takes no space until its visibility is changed.
      rootLayout.setVisibility(View.GONE);
    }

  }

  /**
   * Returns null until onStart has run.
   */
  public FrameLayout getFrameBound() {
    return rootLayout;
  }

  public void onResume(Activity activity) {
    this.rootActivity = activity;
  }

  public void onPause() {

  }

  public void onStop() {

  }

  public void onDestory() {

  }

}
