/*
 * Builds the signed GET address that removes one history entry. toUrl puts the domain, history
 * path and method before toPath. toPath signs first, then appends uid and orderid after pack()'s
 * parameters.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request that deletes one order from the user's charge history: "del_history_item" under
 * CHARGE_HISTORY_PATH.
 */
public class RechargeHistoryDeleteRequestModel extends BaseRequestModel {
	private String uid;
	private String token;
	private String orderId;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		// This uses the same signature layout as the order requests; only the method name hashed
		// is different.
		String stringA = "{" + this.getImsi() + "}{" + this.getImei() + "}{" + this.getMac() + "}{" + this.getAppid()
				+ "}{" + VariableManager.getInstance().getAppKey() + "}{" + SigHelper.MD5(Constants.DELETE_CHARGE_HISTORY_METHOD.getBytes())
				+ "}{" + this.getNounce() + "}{" + token + "}";
		setSig(SigHelper.MD5(stringA.getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sba = new StringBuilder();
		// uid and orderId are appended as given, without encoding, so an unset one shows up as
		// "null" in the path.
		return pack() + sba.append("/uid/").append(uid)
				.append("/orderid/").append(orderId);
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + Constants.CHARGE_HISTORY_PATH + Constants.DELETE_CHARGE_HISTORY_METHOD + toPath();
	}
}
