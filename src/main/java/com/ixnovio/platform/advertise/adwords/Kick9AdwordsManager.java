/*
 * Reports AdWords conversions for app start, registration, login and payment through one shared
 * instance that getInstance creates on first use. onCreate must run first because it stores the
 * Context that the other methods pass to the reporter. Every call sends the same conversion id and
 * label and differs only in the value string.
 */
package com.ixnovio.platform.advertise.adwords;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;

public class Kick9AdwordsManager {
	private Context context;
	private String TAG = "Kick9AdwordsManager";
	private final String conversionIdString = "YOUR_ADWORDS_CONVERSION_ID";
	private final String labelString = "YOUR_ADWORDS_CONVERSION_LABEL";
	private static Kick9AdwordsManager kick9AdwordsManager;

	public static Kick9AdwordsManager getInstance() {
		if (kick9AdwordsManager == null) {
			kick9AdwordsManager = new Kick9AdwordsManager();
		}
		return kick9AdwordsManager;
	}
	
	public void onCreate(Context context) {
		this.context = context;
		String value = "onCreate";
		AdWordsConversionReporter.reportWithConversionId(context, conversionIdString, labelString, value, true);
	}

	public void onRegister(HashMap<String, Object> map) {
		String value = "Adwrods onRegister";
		AdWordsConversionReporter.reportWithConversionId(context, conversionIdString, labelString, value, true);
	}
	
	public void onLogin(String username) {
		// The username itself is sent as the conversion value.
		AdWordsConversionReporter.reportWithConversionId(context, conversionIdString, labelString, username, true);
	}
	
	public void onPay(HashMap<String, Object> map) {
		// The amount entry's string form is parsed and divided by 100, so 1999 is reported as
		// "19.99"; a missing amount key throws NullPointerException.
		float amount = Float.parseFloat(map.get("amount").toString());
		AdWordsConversionReporter.reportWithConversionId(context, conversionIdString, labelString, amount/100 + "", true);
	}
}
