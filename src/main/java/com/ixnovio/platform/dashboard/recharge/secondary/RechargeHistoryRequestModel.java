/*
 * Builds the signed GET URL that requests a user's recharge history for a given uid, start and
 * num.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class RechargeHistoryRequestModel extends BaseRequestModel {
	private String uid;
	private String token;
	private int start;
	private int num;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	/**
	 * Wraps device ids, app id, app key, the MD5 of the action name, the nonce and the token each
	 * in braces, then stores the MD5 of that string as the signature.
	 */
	private void calcSig() {
		String stringA = "{" + this.getImsi() + "}{" + this.getImei() + "}{" + this.getMac() + "}{" + this.getAppid() 
				+ "}{" + VariableManager.getInstance().getAppKey() + "}{" + SigHelper.MD5("get_history".getBytes())
				+ "}{" + this.getNounce() + "}{" + this.getToken() + "}";
		setSig(SigHelper.MD5(stringA.getBytes()));
	}
	private String toPath() {
		// Runs first so the signature is set before pack() builds its part of the path.
		calcSig();
		
		StringBuilder sba = new StringBuilder();
		// E.g. uid "42", start 0 and num 10 append "/uid/42/start/0/num/10".
		return pack() + sba.append("/uid/").append(getUid())
				.append("/start/").append(getStart())
				.append("/num/").append(getNum());
	}
	
	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/order/" + "get_history" + toPath();
	}
	
	/**
	 * Same base as toUrl but without the signed path.
	 */
	public String getPath() {
		return Constants.CHARGE_DOMAIN + "/charge/order/" + "get_history";
	}
}
