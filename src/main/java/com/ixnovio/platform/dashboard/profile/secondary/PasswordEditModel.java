/*
 * Holds the values for a password change and turns them into a signed URL. toUrl joins PF_DOMAIN,
 * /user/conf/reset_pwd and toPath, which signs first and then appends uid and both password
 * digests after pack().
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class PasswordEditModel extends BaseRequestModel {
	private String uid;
	private String token;
	private String pwd;
	private String new_pwd;

	public String getPwd() {
		// Both getters add the same fixed prefix, so the digests in the path are of prefix plus
		// password, not of the raw text.
		return "kick9:" + pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public String getNew_pwd() {
		return "kick9:" + new_pwd;
	}

	public void setNew_pwd(String newpwd) {
		this.new_pwd = newpwd;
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

	private void calcSig() {
		// The braced fields cover device, app, app key, the MD5 of the action name, nonce and
		// token. Neither uid nor the passwords are signed.
		String baseString = "{" + getImsi() + "}{" + getImei() + "}{" + getMac()
				+ "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("reset_pwd".getBytes()) + "}{" + getNounce()
				+ "}{" + getToken() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return pack()
				+ sb.append("/uid/").append(uid)
						.append("/pwd/").append(SigHelper.MD5(getPwd().getBytes()))
						.append("/new_pwd/").append(SigHelper.MD5(getNew_pwd().getBytes()));
	}

	public String toUrl() {
		return Constants.PF_DOMAIN + "/user/conf/" + "reset_pwd"
				+ toPath();
	}
}
