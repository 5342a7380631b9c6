/*
 * Builds the signed URL that sets a new nickname for a user. `toPath` computes the signature
 * first, then appends the `/uid/` and URL-encoded `/name/` segments after the base class's packed
 * parameters. The signature covers device and app fields, the app key, the MD5 of the action name,
 * the nonce and the token. It does not cover the new name or the uid.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class NicknameEditModel extends BaseRequestModel{
	private String name;
	private String uid;
	private String token;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * The braced fields are hashed in a fixed order, and the action name hashed here must match
	 * the one used in `toUrl`.
	 */
	private void calcSig () {
		String sigBase = "{" + getImsi() + "}" 
				+ "{" + getImei() + "}" 
				+ "{" + getMac() + "}" 
				+ "{" + getAppid() + "}" 
				+ "{" + VariableManager.getInstance().getAppKey() + "}" 
				+ "{" + SigHelper.MD5("reset_name".getBytes()) + "}" 
				+ "{" + getNounce() + "}" + "{"+ getToken() +"}";
		String sig = SigHelper.MD5(sigBase.getBytes());
		setSig(sig);
	}
	
	private String toPath() {
		calcSig();
		String s_name = "", s_uid = "";
		StringBuilder pathbuilder = new StringBuilder();
		s_uid = pathbuilder.append("/uid/").append(uid).toString();
		pathbuilder = new StringBuilder();
		// The name is passed through `Uri.encode`, with "UTF-8" given as its allowed-characters
		// argument, so spaces and non-ASCII characters become percent-escapes. The uid is appended
		// as is.
		s_name = pathbuilder.append("/name/").append(Uri.encode(this.name, "UTF-8")).toString();
		return pack() + s_uid + s_name;
	}
	
	public String toUrl() {
		return Constants.PF_DOMAIN + "/user/conf/" + "reset_name" + toPath();
	}
}
