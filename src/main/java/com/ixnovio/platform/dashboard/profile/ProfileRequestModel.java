/*
 * Builds the signed GET URL for a user's profile. toUrl appends the /user/profile/get route to the
 * platform domain and then calls toPath. toPath signs the request with calcSig before appending
 * pack() and the user id. getPath gives the bare route.
 */
package com.ixnovio.platform.dashboard.profile;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ProfileRequestModel extends BaseRequestModel {
	private String userid;
	private String token;
	
	public ProfileRequestModel() {
		
	}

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
	
	/**
	 * The signature is the MD5 of eight brace-wrapped values: device IMSI, IMEI, MAC, app id, app
	 * key, the MD5 of "get", the nonce and the token. A null value appends the text null, so it
	 * still produces a signature.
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
		sb.append(SigHelper.MD5("get".getBytes()));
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
		// The userid field is sent under the uid key. The token appears only inside the signature.
		sb.append("/uid/").append(userid);		
		return sb.toString();
	}
	
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/user/profile/");
		sb.append("get");
		sb.append(toPath());
		return sb.toString();
	}

	public String getPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/user/profile/");
		sb.append("get");
		return sb.toString();
	}
}
