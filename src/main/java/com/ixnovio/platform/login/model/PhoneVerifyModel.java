/*
 * Builds the request URL that completes a phone sign-up. The caller sets phone, verify code and
 * password, then calls toUrl(). toUrl() signs through calcSig() and appends the encoded phone, the
 * encoded code and a hashed password after the fields from pack().
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Request model that finishes a phone sign-up with the verify code and the password: "phone_verify"
 * under SIGN_UP_PATH.
 */
public class PhoneVerifyModel extends BaseRequestModel {
	/**
	 * All three values must be set before toUrl(). A null one is written into the URL or hash
	 * input as the text null.
	 */
	private String phone;
	private String password;
	private String verifyCode;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{phone})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.PHONE_VERIFY_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(phone).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/phone/").append(Uri.encode(phone))
		.append("/code/").append(Uri.encode(verifyCode))
		.append("/pwd/").append(SigHelper.MD5(("kick9:" + password).getBytes()));
		return sb.toString();
	}

	public String toUrl() {
		// Uses PHONE_VERIFY_METHOD both here and in calcSig, so the two must stay the same
		// constant.
		return Constants.PF_LOGIN_DOMAIN + Constants.SIGN_UP_PATH + Constants.PHONE_VERIFY_METHOD + toPath();
	}
}
