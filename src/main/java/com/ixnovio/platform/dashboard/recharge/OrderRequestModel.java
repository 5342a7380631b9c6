/*
 * Builds the signed GET address that asks for an order id. toUrl puts the domain, router path and
 * method before toPath. toPath signs first, then follows pack()'s basic parameters with uid, type,
 * thirdorderid and item_id, in that order. All setters must be called before toUrl: an unset
 * string field appears as "null" and an unset type as 0.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for a new order id for one product of the recharge list: "apply_order" under
 * ORDER_ROUTER_PATH.
 */
public class OrderRequestModel extends BaseRequestModel {
	private String userid;
	private String token;
	private int type;
	private String thirdOrderId;
	private String item_id;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setThirdOrderId(String thirdOrderId) {
		this.thirdOrderId = thirdOrderId;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		// This differs from the confirm request's signature only in the method name hashed, so a
		// signature made for one method will not match the other.
		String calcsig = "{" + getImsi() + "}"
				+ "{" + getImei() + "}"
				+ "{" + getMac() + "}"
				+ "{" + getAppid() + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}"
				+ "{" + SigHelper.MD5(Constants.APPLY_ORDER_METHOD.getBytes()) + "}"
				+ "{" + getNounce() + "}"
				+ "{" + token + "}";
		setSig(SigHelper.MD5(calcsig.getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(userid);
		sb.append("/type/").append(type);
		// The value is appended as given, with no encoding, so a "/" inside it would add an extra
		// path segment.
		sb.append("/thirdorderid/").append(thirdOrderId);
		sb.append("/item_id/").append(item_id);
		return pack() + sb.toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + Constants.ORDER_ROUTER_PATH + Constants.APPLY_ORDER_METHOD + toPath();
	}
}
