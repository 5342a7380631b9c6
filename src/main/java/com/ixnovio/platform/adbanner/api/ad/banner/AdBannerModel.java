/*
 * Collects device, network and locale values for banner-ad requests and builds the request URLs
 * for the bottom banner and the interstitial. Values come from the KNABPlatform singleton, its
 * root activity or android.os.Build, and several getters turn an empty value into the literal
 * string "null". sha1Hex hashes a parameter string to 40 hex characters. The URL builders join the
 * current base address, an endpoint segment, the app id and os 1.
 */
package com.ixnovio.platform.adbanner.api.ad.banner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixnovio.platform.adbanner.KNABPlatform;
import com.ixnovio.platform.adbanner.helper.KNABLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdBannerModel {

	/**
	 * SDK Version
	 */
	public static final String KICK9_ADBANNER_VERSION = "0.0.1.0";

	private static String TAG = "AdBannerModel";

	/**
	 * AD Banner的SandBox地址
	 */
	public static String AD_BANNER_URL_SANDBOX = "http://sbpre.adope.adplatform.example/";

	/**
	 * AD Banner的正式地址
	 */
	public static String AD_BANNER_URL_PRODUCTION = "http://adope.adplatform.example/";

	/**
	 * AD Banner当前使用的地址
	 */
	public static String AD_BANNER_URL = AD_BANNER_URL_SANDBOX;

	/**
	 * 对于Banner广告接口段的方法
	 */
	private static String AD_BANNER_METHOD = "get_ads/banner/";

	/**
	 * 对于中间大图广告接口段的方法
	 */
	private static String AD_BANNER_MIDDILE_METHOD = "get_ads/interstitial/";

	
	/**
	 * Result of the last finished advertising-ID lookup, written by the thread started in
	 * getAdvertiseId and read when that method returns.
	 */
	private AdvertisingIdClient.Info adInfo = null;
	
	/**
	 * Returns the literal "null" when the platform value is null or empty, since TextUtils.isEmpty
	 * covers both; the getters below that use the same test behave the same way.
	 */
	public String getImsi() {
		return TextUtils.isEmpty(KNABPlatform.getInstance().getIMSI()) ? "null"
				: KNABPlatform.getInstance().getIMSI();
	}

	public String getImei() {
		return TextUtils.isEmpty(KNABPlatform.getInstance().getDeviceId()) ? "null"
				: KNABPlatform.getInstance().getDeviceId();
	}

	public String getPackgaeName() {
		return TextUtils.isEmpty(KNABPlatform.getInstance().getPackageName()) ? "null"
				: KNABPlatform.getInstance().getPackageName();
	}

	public String getOsVer() {
		return TextUtils.isEmpty(KNABPlatform.getInstance().getOsver()) ? "null"
				: KNABPlatform.getInstance().getOsver();
	}

	public String getAndroidId() {
		return TextUtils.isEmpty(KNABPlatform.getInstance().getAndroidId()) ? "null"
				: KNABPlatform.getInstance().getAndroidId();
	}

	/**
	 * Starts a background lookup that stores its result in adInfo, then returns at once from
	 * adInfo. The ID returned therefore comes from a lookup that has already finished, possibly
	 * one started by an earlier call, and is "null" while none has. A failed lookup prints its
	 * stack trace and leaves adInfo unchanged.
	 */
	public String getAdvertiseId() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(KNABPlatform.getInstance().getRootActivity());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
			}
		}.start();
		return adInfo == null ? "null" 
				:TextUtils.isEmpty(adInfo.getId()) ? "null" : adInfo.getId();
	}

	public String getMac() {
		return TextUtils.isEmpty(KNABPlatform.getInstance().getMacAddress()) ? "null"
				: KNABPlatform.getInstance().getMacAddress();
	}

	public String getVerCode() {
		return TextUtils.isEmpty(String.valueOf(KNABPlatform.getInstance().getAppVer())) ? "null"
				: String.valueOf(KNABPlatform.getInstance().getAppVer());
	}

	/**
	 * Labels the active network's type constant, with "null" when there is no active network and
	 * "default" for types not listed; for example, an active Wi-Fi connection gives "wifi".
	 */
	public String getNetwork() {
		ConnectivityManager cm = (ConnectivityManager) KNABPlatform.getInstance()
				.getRootActivity().getSystemService(KNABPlatform.getInstance()
				.getRootActivity().CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		String networkType;
		if (info == null) {
			networkType = "null";
		} else {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_BLUETOOTH:
				networkType = "bluetooth";
				break;
			case ConnectivityManager.TYPE_DUMMY:
				networkType = "dummy";
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				networkType = "ethernet";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				networkType = "mobile";
				break;
			case ConnectivityManager.TYPE_MOBILE_DUN:
				networkType = "mobile_dun";
				break;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				networkType = "mobile_hipri";
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				networkType = "mobile_mms";
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				networkType = "mibile_supl";
				break;
			case ConnectivityManager.TYPE_WIFI:
				networkType = "wifi";
				break;
			case ConnectivityManager.TYPE_WIMAX:
				networkType = "wimax";
				break;
			default:
				networkType = "default";
			}
		}
		return networkType;
	}

	public String getOperator() {

		TelephonyManager telephonyManager = (TelephonyManager) KNABPlatform
				.getInstance().getRootActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Also returns "null" when the telephony service is unavailable.
		return telephonyManager == null ? "null" : TextUtils
				.isEmpty(telephonyManager.getSimOperatorName()) ? "null"
				: telephonyManager.getSimOperatorName();
	}

	public String getCountry() {
		// Unlike the getters above, an empty country code is returned as is, not as "null".
		return KNABPlatform.getInstance().getRootActivity().getResources()
				.getConfiguration().locale.getCountry();
	}

	public String getBrand() {
		return android.os.Build.BRAND;
	}

	public String getProduct() {
		return android.os.Build.PRODUCT;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getLanguageCode() {
		return KNABPlatform.getInstance().getRootActivity().getResources()
				.getConfiguration().locale.getLanguage();
	}

	public String getLanguage() {
		return KNABPlatform.getInstance().getRootActivity().getResources()
				.getConfiguration().locale.getLanguage();
	}
	public String getAdParamHex(String src) {
		return sha1Hex(src);
	}

	public String sha1Hex(String src) {
		// Computes SHA-1 over the string's bytes in the platform default charset. BigInteger(1,
		// ...) reads the digest as unsigned and %040x zero-pads, so a digest starting with byte
		// 0x00 still gives 40 characters instead of 38. Returns null if SHA-1 is unavailable.
		String hashString = null;
		try {
			MessageDigest digestSHA1 = MessageDigest.getInstance("SHA-1");
			digestSHA1.reset();
			digestSHA1.update(src.getBytes());
			byte[] hashByte = digestSHA1.digest();

			hashString = String.format("%040x", new BigInteger(1, hashByte));
			KNABLog.d(TAG, hashString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hashString;
	}

	/**
	 * 获得底部BannerAPI URL接口地址
	 *
	 * @return String
	 */
	public String toBottomUrl() {
		// For app id 42 this gives AD_BANNER_URL followed by get_ads/banner/appid/42/os/1. Because
		// AD_BANNER_URL is a public non-final field, the base is whatever it holds at call time,
		// which is the sandbox address unless reassigned.
		return AD_BANNER_URL + AD_BANNER_METHOD + "appid/"
				+ KNABPlatform.getInstance().getAppId() + "/os/" + 1;
	}

	/**
	 * 获得中间BannerAPI URL接口地址
	 *
	 * @return String
	 */

	public String toMiddleUrl() {
		// Same shape as toBottomUrl with the interstitial segment, for example ending in
		// get_ads/interstitial/appid/42/os/1.
		return AD_BANNER_URL + AD_BANNER_MIDDILE_METHOD + "appid/"
				+ KNABPlatform.getInstance().getAppId() + "/os/" + 1;
	}
	
}
