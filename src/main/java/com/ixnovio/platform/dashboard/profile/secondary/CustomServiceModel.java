/*
 * Builds the signed URL that fetches all FAQ entries for a user, at /api/faq/getall on the
 * platform domain. toUrl appends toPath, which calls calcSig to store the signature before adding
 * pack() and the uid segment.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CustomServiceModel extends BaseRequestModel{
	private String uid;
	private String token;
	
	public CustomServiceModel() {
		
	}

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
	
	/**
	 * The signed string wraps eight fields in braces: IMSI, IMEI, MAC, app id, app key, the MD5 of
	 * getall, the nonce and the token. Its MD5 becomes the sig. The token is used only here and is
	 * never added to the path.
	 */
	private void calcSig() {		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getImsi());
		sb.append("}{");
		sb.append(getImei());
		sb.append("}{");
		sb.append(getMac());
		sb.append("}{");
		sb.append(getAppid());
		sb.append("}{");
		sb.append(VariableManager.getInstance().getAppKey());
		sb.append("}{");
		sb.append(SigHelper.MD5("getall".getBytes()));
		sb.append("}{");
		sb.append(getNounce());
		sb.append("}{");
		sb.append(getToken());
		sb.append("}");
		
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}
	
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack());
		// A null uid appends the text null instead of failing.
		sb.append("/uid/").append(uid);
		return sb.toString();
	}
	
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/api/faq/");
		sb.append("getall");
		sb.append(toPath());
		return sb.toString();
	}
}
