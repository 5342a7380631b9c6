/*
 * Signs and builds the pre-login URL for one package name. Unlike the login models it goes to
 * PF_DOMAIN. The package name is the last signed field and is sent URI-encoded in the path after
 * the fields from pack().
 */
package com.ixnovio.platform.prelogin;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for what the server has to say before login (announcement, update, hidden login
 * buttons): "get" under PRE_LG_PATH, for the game's package name.
 */
public class PreLoginModel extends BaseRequestModel {
	/**
	 * Must be set before toUrl(). The sig hashes the raw name, while the path carries its encoded
	 * form.
	 */
	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(get)}{nonce}{packageName})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.PRE_LOG_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(packageName).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		return pack() + "/package/" + Uri.encode(packageName);
	}

	public String toUrl() {
		// PRE_LOG_METHOD is hashed in calcSig as well, so the two uses must stay the same
		// constant.
		return Constants.PF_DOMAIN + Constants.PRE_LG_PATH + Constants.PRE_LOG_METHOD + toPath();
	}
}
