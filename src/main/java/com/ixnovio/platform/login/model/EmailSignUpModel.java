/*
 * Builds the signed GET URL that creates an account from an e-mail address and password. toUrl
 * calls toPath, which signs the model with the e-mail as its last part and then appends the
 * encoded e-mail and the hashed password. Both fields must be set first.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Request model for signing up with an e-mail address and password: "email_reg" under SIGN_UP_PATH.
 */
public class EmailSignUpModel extends BaseRequestModel {
	private String email;
	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{email})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.EMAIL_SIGN_UP_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// The e-mail is signed raw, while the path carries it Uri-encoded.
		sb.append("{").append(email).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/email/").append(Uri.encode(email))
		.append("/pwd/").append(SigHelper.MD5(("kick9:" + password).getBytes()));
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.SIGN_UP_PATH + Constants.EMAIL_SIGN_UP_METHOD + toPath();
	}
}
