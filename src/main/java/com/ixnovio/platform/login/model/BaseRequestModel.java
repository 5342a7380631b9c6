/*
 * Builds the path-style parameter string that login requests send to the server, made of device
 * and app fields plus a one-time nonce. setBasicParams copies the fields from the KNPlatform
 * singleton, and pack() then joins them as "/key/value" pairs in a fixed order. Device getters
 * swap an empty or null value for the literal text "null". The nonce is built on first use,
 * pairing a random string and a timestamp with a SHA-1 hash, and is then cached on the instance.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class BaseRequestModel {
	public static final String KICK9_SDK_VERSION = "0.9.5.1";
	public static final String TAG = "BaseRequestModel";
	public String appid;
	public String chcode;
	public String sig;
	public String ver;
	public String osVer;
	public String imsi;
	public String imei;
	public String androidId;
	public String mac;
	public String deviceid;
	public String devicename;
	/**
	 * Every request reports os as "1", and no setter exists to change it.
	 */
	public final String os = "1";
	public String sdkVer = KICK9_SDK_VERSION;
	/**
	 * Stays null until getNounce first runs; after that the same value is reused by every later
	 * pack() on this instance.
	 */
	public String nonce;
	public String lang;
	
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getOsVer() {
		// This pattern is shared by the device getters: null or "" becomes the text "null", so the
		// path never gets an empty "//" segment. appid, chcode, sig and lang do not get this
		// substitution.
		return TextUtils.isEmpty(osVer)?"null":osVer;
	}
	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}
	public String getVer() {
		return TextUtils.isEmpty(ver)?"null":ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public String getImsi() {
		return TextUtils.isEmpty(imsi)?"null":imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getImei() {
		return TextUtils.isEmpty(imei)?"null":imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getAndroidId() {
		return TextUtils.isEmpty(androidId)?"null":androidId;
	}
	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
	public String getMac() {
		return TextUtils.isEmpty(mac)?"null":mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getDeviceid() {
		return TextUtils.isEmpty(deviceid)?"null":deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getDevicename() {
		return TextUtils.isEmpty(devicename)?"null":devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getChcode() {
		return chcode;
	}
	public void setChcode(String chcode) {
		this.chcode = chcode;
	}
	public String getSig() {
		return sig;
	}
	public void setSig(String sig) {
		this.sig = sig;
	}
	public String getOs() {
		return os;
	}
	public String getSdkVer() {
		return sdkVer;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * For random R and millis T, the result is R + T + "_" + sha1Hex(R + secret + T). The secret
	 * goes into the hash but not into the text, so the receiver must know it to check the hash. If
	 * sha1Hex returns null, the suffix is the text "null".
	 */
	public String getNounce(){
		if (nonce==null){
			String random = getRandom();
			String secret = "YOUR_NONCE_SECRET";
			Long timestamp = System.currentTimeMillis();
			String sha1Hex = sha1Hex(random+secret+timestamp);
			nonce = random+timestamp+"_"+sha1Hex;
			KLog.d(TAG,"random:"+random+"====timestamp:"+timestamp+"====sha1Hex:"+sha1Hex+"====nouce"+nonce);
		}
		return nonce;
	}
	public String getRandom(){
		// Draws six characters, each chosen uniformly by SecureRandom from the 62 letters and
		// digits in str.
		int RandomNum = 6;
		String result ;
		String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	    StringBuffer strBuf = new StringBuffer(RandomNum);
	    SecureRandom rnd = new SecureRandom();

	    for(int i=0;i<RandomNum;i++) {
	    	strBuf.append(str.charAt(rnd.nextInt(str.length())));
	    }
	    result = new String(strBuf);
	    return result;
	}
	/**
	 * Hashes src.getBytes() in the platform default charset, and src must not be null. Formatting
	 * a positive BigInteger with %040x left-pads to 40 hex digits, so leading zero bytes are kept.
	 * Returns null if SHA-1 is unavailable.
	 */
	public String sha1Hex(String src) {
        MessageDigest digestSHA1 = null;
        byte [] hashByte = null;
        String hashString = null;
        try {
        	digestSHA1 = MessageDigest.getInstance("SHA-1");
        	digestSHA1.reset();
        	digestSHA1.update(src.getBytes());
        	hashByte = digestSHA1.digest();
        	// 16진수 변환 형식1 : 40자리의 hex 값 출력 
        	hashString = String.format("%040x", new BigInteger(1, hashByte)); 
        	KLog.v(TAG, "sha-1 format  :" + hashString);
        	// 16진수 변환 형식2 : hex 값 출력 
        	KLog.v(TAG, "sha-1 conv hex:" + getHashHexString(hashByte));
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return hashString;
    }


	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The & 0x0f undoes sign
	 * extension: byte -1 shifted right by 4 is still -1, masking gives 15, so the byte becomes
	 * "ff". For a 20-byte digest this matches sha1Hex's 40-digit output.
	 */
	public  String getHashHexString(byte[] hashByte) { 
        StringBuffer sb = new StringBuffer();
        int cnt = hashByte.length;
        for(int i = 0; i < cnt; i++) {
        	sb.append(Integer.toHexString((hashByte[i] >> 4) & 0x0f));
        	sb.append(Integer.toHexString(hashByte[i] & 0x0f));
        } 
        return sb.toString(); 
    }
	/**
	 * The key order here is fixed. devicename is the only value passed through Uri.encode. lang
	 * falls back to "en" when empty. Calling pack() creates the nonce if it does not exist yet.
	 */
	public String pack() {
		StringBuilder sb = new StringBuilder();
		sb.append("/appid/").append(getAppid())
		.append("/os/").append(getOs())
		.append("/ver/").append(getVer())
		.append("/osver/").append(getOsVer())
		.append("/imsi/").append(getImsi())
		.append("/imei/").append(getImei())
		.append("/mac/").append(getMac())
		.append("/deviceid/").append(getDeviceid())
		.append("/devicename/").append(Uri.encode(getDevicename(),"UTF-8"))
		.append("/chcode/").append(getChcode())
		.append("/sig/").append(getSig())
		.append("/aid/").append(getAndroidId())
		.append("/sdkver/").append(getSdkVer())
		.append("/nonce/").append(getNounce())
		.append("/lan/").append(TextUtils.isEmpty(getLang())?"en":getLang());
		KLog.e(TAG, "==="+getLang());
		return sb.toString();
	}
	
	/**
	 * Must run before pack(), or appid, chcode and the other fields come out as "null". imei and
	 * deviceid both take getDeviceId(). appVer is turned into a string with + "". sig and nonce
	 * are not set here.
	 */
	public void setBasicParams() {
		setImei(KNPlatform.getInstance().getDeviceId());
		setImsi(KNPlatform.getInstance().getIMSI());
		setAndroidId(KNPlatform.getInstance().getAndroidId());
		setMac(KNPlatform.getInstance().getMacAddress());
		setOsVer(KNPlatform.getInstance().getOsver());
		setVer(KNPlatform.getInstance().getAppVer() + "");
		setAppid(KNPlatform.getInstance().getAppId());
		setChcode(KNPlatform.getInstance().getChcode());
		setDeviceid(KNPlatform.getInstance().getDeviceId());
		setDevicename(KNPlatform.getInstance().getDeviceName());
		setLang(KNPlatform.getInstance().getLang());
	}
}
