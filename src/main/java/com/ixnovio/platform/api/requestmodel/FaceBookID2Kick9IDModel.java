/*
 * Builds the signed URL for the id-mapping call. It goes to the open platform domain rather than
 * the charge domain. toUrl() runs toPath(), which signs with calcSig() and then appends uid and
 * type after pack()'s base parameters.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that maps Facebook ids to platform user ids: "get_k9ids" under GET_K9IDS, posted by
 * FaceBookID2Kick9ID with the ids in the multipart body.
 */
public class FaceBookID2Kick9IDModel extends BaseRequestModel {
	private String uid;
	private String token;
	/**
	 * Sent as the type segment; it is 0 when never set.
	 */
	private int type;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(get_k9ids)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		// The method name is hashed before it joins the other fields, so the signed text holds a
		// fixed-length digest in place of the name.
		sb.append("{").append(SigHelper.MD5(Constants.GET_KICK9_ID_METHOD.getBytes())).append("}");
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
		.append("/type/").append(type);
		return sb.toString();
	}

	public String toUrl() {
		// Uses OPEN_PF_DOMAIN, while the charge and transaction models use CHARGE_DOMAIN.
		return Constants.OPEN_PF_DOMAIN + Constants.GET_K9IDS + Constants.GET_KICK9_ID_METHOD + toPath();
	}
}
