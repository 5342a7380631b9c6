/*
 * Signs and builds the URL that logs in with a token taken from another app on the device. Set
 * appid1, uid and loginToken before toUrl(). toUrl() signs through calcSig() and then appends the
 * three values after the fields from pack().
 */
package com.ixnovio.platform.login.sso;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for logging in with the account of another app (appid1) on this device: "sso_lg"
 * under SSO_LOGIN_PATH, with that app's user id and login token.
 */
public class SsoRequestModel extends BaseRequestModel {
	/**
	 * The other app's id. It travels next to this app's own id, which comes from getAppid() and
	 * goes into the sig.
	 */
	private String appid1;
	private String uid;
	private String loginToken;

	public void setAppid1(String appid1) {
		this.appid1 = appid1;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(sso_lg)}{nonce}{loginToken})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.LOGIN_BY_SSO_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// The token is the last signed field, and a null one is hashed as {null}. appid1 and uid
		// appear only in the path.
		sb.append("{").append(loginToken).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/appid1/").append(appid1)
		.append("/uid/").append(uid)
		.append("/login_token/").append(loginToken);
		return sb.toString();
	}

	public String toUrl() {
		// LOGIN_BY_SSO_METHOD is hashed in calcSig too, so both uses must stay the same constant.
		return Constants.PF_LOGIN_DOMAIN + Constants.SSO_LOGIN_PATH + Constants.LOGIN_BY_SSO_METHOD + toPath();
	}
}
