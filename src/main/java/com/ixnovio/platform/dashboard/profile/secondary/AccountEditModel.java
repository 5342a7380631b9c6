/*
 * Builds the signed URL that changes the account email, at /user/conf/reset_email on the platform
 * domain. toPath signs first through calcSig, then appends pack(), the uid, the escaped email and
 * the MD5 of the prefixed password. Only toUrl is public, so every use goes through that order.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class AccountEditModel extends BaseRequestModel{
	private String email;
	private String uid;
	private String password;
	private String token;
	
	public AccountEditModel() {
		
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * A fixed prefix is prepended to the stored value. A null password becomes the prefix followed
	 * by the text null.
	 */
	public String getPassword() {
		return "kick9:" + password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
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
		// This hashes the action name reset_email, matching the route segment appended in toUrl.
		sb.append(SigHelper.MD5("reset_email".getBytes()));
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
		sb.append("/uid/").append(uid);
		sb.append("/email/").append(Uri.encode(email, "UTF-8"));		
		// The password is sent only as a digest of getPassword(), not of the field directly.
		sb.append("/pwd/").append(SigHelper.MD5(getPassword().getBytes()));
		return sb.toString();
	}
	
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/user/conf/");
		sb.append("reset_email");
		sb.append(toPath());
		return sb.toString();
	}
}
