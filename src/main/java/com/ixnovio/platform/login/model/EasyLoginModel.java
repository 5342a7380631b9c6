/*
 * Builds the signed GET URL for a guest login. The URL is only the method path plus the packed
 * basic parameters, and the sig has no user-specific part, just the device fields, the app id, the
 * key, the method hash and the nonce.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Request model for the guest (easy) login: "easy_lg" under EASH_LOGIN_PATH. It carries only the
 * basic parameters; the server answers with the guest account and password.
 */
public class EasyLoginModel extends BaseRequestModel {
	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.EASY_LOGIN_METHOD.getBytes())).append("}");
		// Unlike the other models here, no value follows the nonce, since a guest has no id or
		// token yet.
		sb.append("{").append(getNounce()).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		// The path holds only what pack() emits, which already includes the sig just set.
		return pack();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.EASH_LOGIN_PATH + Constants.EASY_LOGIN_METHOD + toPath();
	}
}
