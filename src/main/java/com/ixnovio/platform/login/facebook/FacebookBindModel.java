/*
 * Builds the signed GET URL that binds a Facebook account to a signed-in user. It reuses
 * InfoUploadModel's profile fields and token and the basic parameters of its base model. toUrl is
 * the only entry point: it calls toPath, which signs the model and then appends uid, puid, the
 * Facebook pid and the profile. Every field, including the inherited token, must be set before
 * toUrl runs, because the sig and the path read them at that moment.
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
 * Request model for binding a Facebook account to the signed-in user: "bind_party" under
 * EASH_BIND_PATH. userInfo keeps the Graph reply for FacebookPostModel.
 */
public class FacebookBindModel extends InfoUploadModel {

	/**
	 * The signed-in user's id. It is sent in the path as it is, with no encoding.
	 */
	private String uid;
	private String puid;
	private String userInfo;

	public void setUid(String uid) {
		this.uid = uid;
	}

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
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(bind_party)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.EASH_BIND_THIRD_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// The inherited token is the only value of this model's own that enters the sig; uid, puid
		// and the profile are sent but not signed.
		sb.append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// Each profile value falls back to 0 when missing. For example, nickname "Ann Lee" is sent
		// as "/nickname/Ann%20Lee" and an empty nickname as "/nickname/0". A null gender is sent
		// as sex 0, the same as OTHER, and MALE is sent as 1.
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/puid/").append(puid)
		.append("/pid/").append(KNInitConfiguration.facebookPid)
		.append("/nickname/").append(TextUtils.isEmpty(getNickname()) ? 0 : Uri.encode(getNickname()))
		.append("/sex/").append(getGender() == null ? 0 : getGender().ordinal())
		.append("/thumb/").append(TextUtils.isEmpty(getAvatarUrl()) ? 0 : Uri.encode(getAvatarUrl()));
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.EASH_BIND_PATH + Constants.EASH_BIND_THIRD_METHOD + toPath();
	}
}
