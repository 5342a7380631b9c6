/*
 * Builds the signed URL that stores a user's Facebook Graph reply on the server. toUrl calls
 * toPath, which signs the model with its own token field and then appends uid, puid and the
 * Facebook pid. The Graph text stays in userInfo, and the caller puts it in the request body.
 */
package com.ixnovio.platform.login.facebook;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that saves the Facebook Graph reply of a user with the server: "save_tp_info" under
 * SAVE_TP_INFO_PATH. The reply itself goes in the multipart body as "userinfo".
 */
public class FacebookPostModel extends BaseRequestModel {
	private String puid;
	private String uid;
	/**
	 * This token belongs to this model and is separate from InfoUploadModel's, since this class
	 * extends BaseRequestModel directly. It is signed but never placed in the path.
	 */
	private String token;
	private String userInfo;

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(save_tp_info)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.SAVE_TP_INFO_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(token).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// Only ids go in the path; userInfo is left out of the URL.
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/puid/").append(puid)
		.append("/pid/").append(KNInitConfiguration.facebookPid);
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.SAVE_TP_INFO_PATH + Constants.SAVE_TP_INFO_METHOD + toPath();
	}
}
