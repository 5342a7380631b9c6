/*
 * Builds the signed URL for fetching chat messages. toUrl calls toPath, which first runs calcSig
 * to compute an MD5 signature and store it with setSig, then appends the uid, sig, history flag
 * and id segments after the base-class pack() output. The token must be set before toUrl, because
 * it is part of the signature.
 */
package com.ixnovio.platform.dashboard.chat;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.HashMap;

public class ChatRequestModel extends BaseRequestModel {
	private String token;// 登陆令牌
	private String uid;// 用户ID
	private int limit;// 条数
	private HashMap<String, String>hashMap;
	/**
	 * Kept as a double, but written into the URL truncated to an int.
	 */
	private double id;
	private int historyData;
	public int isHistoryData() {
		return historyData;
	}

	public void setHistoryData(int historyData) {
		this.historyData = historyData;
	}

	public double getId() {
		return id;
	}

	public void setId(double id) {
		this.id = id;
	}

	public HashMap<String, String> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Wraps each value in braces and joins them in a fixed order, with the endpoint path
	 * MD5-hashed first. Changing the order, any value or the path changes the signature.
	 */
	private void calcSig() {
		StringBuilder paraSign = new StringBuilder().append("{")
				.append(getImsi()).append("}").append("{")
				.append(getImei()).append("}").append("{").append(getMac())
				.append("}").append("{").append(getAppid()).append("}")
				.append("{")
				.append(VariableManager.getInstance().getAppKey())
				.append("}").append("{")
				.append(SigHelper.MD5("/chat/get_message".getBytes()))
				.append("}").append("{").append(getNounce())
				.append("}").append("{").append(getToken()).append("}");

		setSig(SigHelper.MD5(paraSign.toString().getBytes()));
	}
	private String toPath() {
		calcSig();
		StringBuilder paraSign = new StringBuilder();
		String uidStr = paraSign.append("/uid/").append(uid)
				.append("/sig/").append(getSig()).append("/history/").append(historyData).append("/id/").append((int)id).toString();
		return pack() + uidStr;
	}
	public String toUrl() {
		return Constants.CHAT_DOMAIN + "/chat/get_message" + toPath();
	}
	/**
	 * Returns only the base endpoint, without calling calcSig or adding any segments.
	 */
	public String getPath() {
		return Constants.CHAT_DOMAIN + "/chat/get_message";
	}
}
