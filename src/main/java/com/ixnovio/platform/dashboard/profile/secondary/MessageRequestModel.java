/*
 * Builds the request URL that fetches one page of system messages for a user. `toPath` first runs
 * `calcSig` and then appends the `/uid/` segment to the base class's `pack()` output. So the
 * signature is stored through `setSig` before the parameters are packed. `getPath` gives the same
 * address without any parameters, and `MessageView` uses it as its cache key.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class MessageRequestModel extends BaseRequestModel{
	private String token;
	private String userId;
	private int page;
	private int num;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * Each part is wrapped in braces, in a fixed order: device and app fields, the app key, the
	 * MD5 of the action name, the nonce, then the login token. The MD5 of that whole string
	 * becomes the signature, so every one of these values must be set beforehand.
	 */
	private void calcSig () {
		String sigBase = "{" + getImsi() + "}" 
				+ "{" + getImei() + "}" 
				+ "{" + getMac() + "}" 
				+ "{" + getAppid() + "}" 
				+ "{" + VariableManager.getInstance().getAppKey() + "}" 
				+ "{" + SigHelper.MD5("get_list".getBytes()) + "}" 
				+ "{" + getNounce() + "}" + "{"+ getToken() +"}";
		String sig = SigHelper.MD5(sigBase.getBytes());
		setSig(sig);
	}
	
	private String toPath() {
		calcSig();
		String s_uid = "";
		StringBuilder pathbuilder = new StringBuilder();
		s_uid = pathbuilder.append("/uid/").append(getUserId()).toString();
		return pack() + s_uid;
	}
	
	/**
	 * The action name here must match the one hashed in `calcSig`.
	 */
	public String toUrl() {
		return Constants.PF_DOMAIN + "/sys/msg/" + "get_list" + toPath();
	}
	public String getPath() {
		return Constants.PF_DOMAIN + "/sys/msg/" + "get_list";
	}
}
