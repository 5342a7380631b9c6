/*
 * Builds the signed URL that asks for a new session from a user id and login token. Set uid and
 * loginToken before toUrl(). toUrl() runs calcSig(), with the token as the last signed field, and
 * then appends both values after the fields from pack().
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Request model for a new session id: "update_session" under LOGIN_PATH, with the user id and
 * login token.
 */
public class SessionIdModel extends BaseRequestModel {
	private String loginToken;
	private String uid;

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{loginToken})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.AUTH_TOKEN_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// The token is the only request-specific value in the sig. A null token is hashed as
		// {null}.
		sb.append("{").append(loginToken).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/login_token/").append(loginToken);
		return sb.toString();
	}

	public String toUrl() {
		// AUTH_TOKEN_METHOD is also the constant hashed in calcSig, so the two must change
		// together.
		return Constants.PF_LOGIN_DOMAIN + Constants.LOGIN_PATH + Constants.AUTH_TOKEN_METHOD + toPath();
	}
}
