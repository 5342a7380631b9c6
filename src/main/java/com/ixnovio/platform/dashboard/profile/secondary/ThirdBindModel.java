/*
 * Holds the values for binding a third-party account and turns them into a signed URL under
 * PF_LOGIN_DOMAIN plus /api/bind/bind_party. toPath signs first through calcSig, then appends uid,
 * puid, pid, nickname, sex and thumb after pack().
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

public class ThirdBindModel extends InfoUploadModel {
	private String pid;
	private String token;
	private String uid;
	private String puid;
	
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}
	
	/**
	 * The token getter and setter use this class's own field in place of the InfoUploadModel
	 * storage, and calcSig reads the token through this getter.
	 */
	@Override
	public String getToken() {
		return token;
	}
	
	@Override
	public void setToken(String token) {
		this.token = token;
	}
	private void calcSig() {
		String baseString = "{" + getImsi() + "}{" + getImei() + "}{" + getMac()
				+ "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("bind_party".getBytes()) + "}{" + getNounce()
				+ "}{" + getToken() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return pack()
				+ sb.append("/uid/").append(uid)
						.append("/puid/").append(puid)
						.append("/pid/").append(getPid())
						.append("/nickname/").append(TextUtils.isEmpty(getNickname()) ? 0 : Uri.encode(getNickname(), "UTF-8"))
						.append("/sex/").append(getGender() == null ? 0 : getGender().ordinal())
						.append("/thumb/").append(TextUtils.isEmpty(getAvatarUrl()) ? 0 : Uri.encode(getAvatarUrl()));
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + "/api/bind/" + "bind_party"
				+ toPath();
	}
}
