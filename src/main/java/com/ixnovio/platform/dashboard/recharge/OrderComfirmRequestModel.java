/*
 * Builds one signed GET address. toUrl joins the domain, the router path and the method name with
 * toPath. toPath signs first, then puts pack()'s basic parameters before this order's own path
 * segments. Every field is read only when toUrl runs, so all setters must be called before it. An
 * unset string field shows up as the text "null" in the path.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request that confirms (or, with cancel set, cancels) an order: "comfirm_order" under
 * ORDER_ROUTER_PATH. A store receipt, when there is one, goes in the POST body as "baseString" and
 * "signature".
 */
public class OrderComfirmRequestModel extends BaseRequestModel {
	private String userid;
	private String token;
	private String orderId;
	private boolean cancel;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		// The app key from VariableManager and this class's token field go into the signature
		// only. Neither is written into the path built below.
		String calcsig = "{" + getImsi() + "}"
				+ "{" + getImei() + "}"
				+ "{" + getMac() + "}"
				+ "{" + getAppid() + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}"
				+ "{" + SigHelper.MD5(Constants.COMFIRM_ORDER_METHOD.getBytes()) + "}"
				+ "{" + getNounce() + "}"
				+ "{" + token + "}";
		setSig(SigHelper.MD5(calcsig.getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(userid);
		sb.append("/orderid/").append(orderId);
		// cancel is sent as a digit: a cancelled order gives "/cancel/1", a confirmed one
		// "/cancel/0".
		sb.append("/cancel/").append(cancel ? 1 : 0);
		return pack() + sb.toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + Constants.ORDER_ROUTER_PATH + Constants.COMFIRM_ORDER_METHOD + toPath();
	}
}
