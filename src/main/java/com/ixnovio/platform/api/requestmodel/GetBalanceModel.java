/*
 * Builds the signed GET URL that asks for the user's coin balance. Set uid and token, then call
 * toUrl(). toPath() signs with calcSig() before pack() and appends only the uid segment.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the user's coin balance: "get_balance" under CHARGE_BALANCE_PATH.
 */
public class GetBalanceModel extends BaseRequestModel {
	private String uid;
	private String token;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.CHARGE_BALANCE_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// toPath() adds no token segment of its own; here the token is used for the sig.
		sb.append("{").append(token).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		// For example, uid "42" gives pack()'s text followed by "/uid/42".
		return pack() + "/uid/" + uid;
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + Constants.CHARGE_BALANCE_PATH + Constants.CHARGE_BALANCE_METHOD + toPath();
	}
}
