/*
 * Builds the signed GET URL for an account-and-password login. toUrl calls toPath, which signs the
 * model with the username as its last part and then appends the encoded username and the hashed
 * password to the packed basic parameters. Both setters must run before toUrl, or the literal
 * "null" is signed and hashed.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Request model for logging in with an account name (or e-mail) and password: "lg_np" under
 * LOGIN_PATH. The password is sent as MD5("kick9:" + password), as the account edit models do.
 */
public class AccountLoginModel extends BaseRequestModel {
	private String username;
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{username})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.LOGIN_BY_ACCOUNT_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// The username is signed raw but sent Uri-encoded below.
		sb.append("{").append(username).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/username/").append(Uri.encode(username))
		.append("/pwd/").append(SigHelper.MD5(("kick9:" + password).getBytes()));
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.LOGIN_PATH + Constants.LOGIN_BY_ACCOUNT_METHOD + toPath();
	}
}
