/*
 * Builds the GET url that reports a game start. It takes the base request parameters from pack(),
 * adds a signature over the device ids, app id, app key, method and nonce, and puts the package
 * name last as a path segment. setPackageName must be called before toUrl, because the name goes
 * into both the signature and the path.
 */
package com.ixnovio.platform.api.calculate;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that reports a start of the game to the server: "init" under SYS_INIT, for the
 * game's package name.
 */
public class CalculateModel extends BaseRequestModel {
	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(init)}{nonce}{packageName})
	 */
	private void calcSig() {
		// Every value is wrapped in braces in a fixed order, so changing the order or the braces
		// changes the digest. For example, IMSI and IMEI of "none" start the string as
		// "{none}{none}".
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.SYS_INIT_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(packageName).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		// Uri.encode keeps letters, digits and dots, so "com.example.game" appears as
		// "/packagename/com.example.game".
		return pack() + "/packagename/" + Uri.encode(packageName);
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.SYS_INIT + Constants.SYS_INIT_METHOD + toPath();
	}
}
