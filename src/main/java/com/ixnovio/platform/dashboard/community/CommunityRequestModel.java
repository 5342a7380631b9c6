/*
 * Holds the user id and token for a community request and builds its signed URL. The signature is
 * an MD5 of the device identifiers, app id, app key, an MD5 of "get", the nonce and the token,
 * each wrapped in braces, and it is stored with setSig.
 */
package com.ixnovio.platform.dashboard.community;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CommunityRequestModel extends BaseRequestModel {
	private String userid;
	private String token;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private void calcSig() {
		// The field order and the braces are part of the signed string, so changing either changes
		// the signature.
		String tmpSig = "{" + getImsi() + "}" + "{" + getImei() + "}" + "{"
				+ getMac() + "}" + "{" + getAppid() + "}" + "{"
				+ VariableManager.getInstance().getAppKey() + "}" + "{"
				+ SigHelper.MD5("get".getBytes()) + "}" + "{" + getNounce()
				+ "}" + "{" + getToken() + "}";
		setSig(SigHelper.MD5(tmpSig.getBytes()));
	}

	private String toPath() {
		// Runs before pack(), so the signature is set first and matches the current token and
		// nonce.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(userid);
		return pack() + sb.toString();
	}

	public String toUrl() {
		return Constants.CHAT_DOMAIN + Constants.GET_COMMUNITY + toPath();
	}
	
	/**
	 * Returns the base endpoint only, without the packed parameters or uid, and does not compute a
	 * signature.
	 */
	public String getPath(){
		return Constants.CHAT_DOMAIN + Constants.GET_COMMUNITY;
	}

}
