/*
 * Builds the signed GET URL that binds a Twitter account to a platform user. toUrl puts the login
 * domain and the bind_party path before toPath, and toPath first computes the signature with
 * calcSig, then appends the common parameters from pack() and the uid, puid, pid, nickname, gender
 * and avatar segments. uid, puid and token must be set before toUrl, because they go into the path
 * and the signature.
 */
package com.ixnovio.platform.login.twitter;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

public class TwitterBindModel extends InfoUploadModel{

	private String uid;
	private String puid;
	private String token;
	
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
	@Override
	public String getToken() {
		return token;
	}
	@Override
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * MD5 over each field wrapped in braces, in this fixed order: device ids, app id, app key, MD5
	 * of the action name, nonce and token. Changing the order or any field changes the signature.
	 */
	private void calcSig(){
	        StringBuilder sb = new StringBuilder();
	        sb.append("{").append(getImsi()).append("}");
	        sb.append("{").append(getImei()).append("}");
	        sb.append("{").append(getMac()).append("}");
	        sb.append("{").append(getAppid()).append("}");
	        sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
	        sb.append("{").append(SigHelper.MD5("bind_party".getBytes())).append("}");
	        sb.append("{").append(getNounce()).append("}");
	        sb.append("{").append(getToken()).append("}");
	        
	        setSig(SigHelper.MD5(sb.toString().getBytes()));
	}
	
	/**
	 * uid/puid/pid/nickname/sex/thumb
	 */
	private String toPath(){
		// The signature is computed before pack() runs.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/puid/").append(puid)
		.append("/pid/").append(KNInitConfiguration.twitterPid)
		.append("/nickname/").append(TextUtils.isEmpty(getNickname()) ? 0 : Uri.encode(getNickname(),"UTF-8"))
		.append("/sex/").append(getGender()==null ? 0 : getGender().ordinal())
		.append("/thumb/").append(TextUtils.isEmpty(getAvatarUrl()) ? 0 : Uri.encode(getAvatarUrl()));
		return sb.toString();
	}
	
	public String toUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_LOGIN_DOMAIN).append("/api/bind/").append("bind_party").append(this.toPath());
		return sb.toString();
	}
}
