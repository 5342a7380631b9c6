/*
 * Builds the signed GET URL for a direct charge of a game order. Callers fill the fields through
 * the setters, then call toUrl(). toUrl() runs toPath(), which signs with calcSig() first. It then
 * appends pack()'s base parameters and the uid, type, game order id and product id as name/value
 * segments.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request that dispatches a direct charge for the game's own order: "dispatch" under
 * CHARGE_DIRECT_PATH. The server answers the order id and the intent that opens the charge page.
 */
public class ApplyDirectChargeModel extends BaseRequestModel {
	private String uid;
	private String token;
	/**
	 * Sent as the type segment. It stays 0 when setType is never called.
	 */
	private int type;
	private String thirdOrderId;
	private String productId;

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		// Braces keep the field borders in the hashed text: fields "ab" and "c" give "{ab}{c}",
		// while "a" and "bc" give "{a}{bc}", so the two hash differently. A null field is appended
		// as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.CHARGE_DIRECT_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(token).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/type/").append(type)
		.append("/thirdorderid/").append(thirdOrderId)
		.append("/productid/").append(productId);
		return sb.toString();
	}

	public String toUrl() {
		// Domain, path and method are joined with no separator, so any slash between them must
		// already be in the constants.
		return Constants.CHARGE_DOMAIN + Constants.CHARGE_DIRECT_PATH + Constants.CHARGE_DIRECT_METHOD + toPath();
	}
}
