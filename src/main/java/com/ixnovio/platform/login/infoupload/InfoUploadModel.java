/*
 * Holds a user's profile and login token, and signs the profile upload URL. The fields are also
 * read by the third-party login and bind subclasses, which build their own paths from them. toUrl1
 * signs with the token, appends the user id and uses PF_DOMAIN rather than the login domain used
 * by the other models here.
 */
package com.ixnovio.platform.login.infoupload;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * The profile a user fills in after signing up (nickname, gender, avatar) and the request model that
 * uploads it: "upload" under INFO_UPLOAD_PATH, sent by InfoUploadController as a multipart POST.
 * The third-party login and bind models extend it to carry the same profile.
 */
public class InfoUploadModel extends BaseRequestModel {

	/**
	 * The ordinal is sent as "sex" and matches the gender radio buttons: 0 other, 1 male, 2 female.
	 */
	public enum GENDER {
		/**
		 * The order of the constants matters: reordering them changes the sex value sent by every
		 * model that appends the ordinal.
		 */
		OTHER, MALE, FEMALE
	}

	private String nickname;
	private String userid;
	private String avatarUrl;
	private GENDER gender;
	/**
	 * The login token. Here and in the bind subclasses it is the last braced part of the sig.
	 */
	private String token;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public GENDER getGender() {
		return gender;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(upload)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.INFO_UPLOAD_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	/**
	 * The upload URL; the nickname, sex and avatar file go in the multipart body.
	 */
	public String toUrl1() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// Only the user id is added after the packed basic parameters. A null user id is sent as
		// "null".
		sb.append(Constants.PF_DOMAIN).append(Constants.INFO_UPLOAD_PATH).append(Constants.INFO_UPLOAD_METHOD)
		.append(pack())
		.append("/uid/").append(getUserid());
		return sb.toString();
	}
}
