/*
 * Builds the signed GET URL that logs a user in with a Facebook id and uploads the profile in the
 * same call. toUrl calls toPath, which signs the model and then appends puid, the Facebook pid and
 * the profile fields inherited from InfoUploadModel. userInfo is only held here for a later save;
 * it never enters the URL.
 */
package com.ixnovio.platform.login.facebook;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

/**
 * Request model for logging in with a Facebook account: "lg" under THIRD_PARTY_LOGIN_PATH with the
 * Facebook id as puid and the profile. userInfo keeps the Graph reply for FacebookPostModel.
 */
public class FacebookModel extends InfoUploadModel {

	/**
	 * The Facebook user id. It is part of the sig and is sent unencoded.
	 */
	private String puid;
	private String userInfo;

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(lg)}{nonce}{puid})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.THIRD_LOGIN_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(puid).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// Missing profile values are sent as 0. For example, a null gender gives "/sex/0" and
		// FEMALE gives "/sex/2". A nickname or avatar URL is Uri-encoded, so a space becomes %20.
		sb.append(pack())
		.append("/puid/").append(puid)
		.append("/pid/").append(KNInitConfiguration.facebookPid)
		.append("/nickname/").append(TextUtils.isEmpty(getNickname()) ? 0 : Uri.encode(getNickname()))
		.append("/sex/").append(getGender() == null ? 0 : getGender().ordinal())
		.append("/thumb/").append(TextUtils.isEmpty(getAvatarUrl()) ? 0 : Uri.encode(getAvatarUrl()));
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.THIRD_PARTY_LOGIN_PATH + Constants.THIRD_LOGIN_METHOD + toPath();
	}
}
