/*
 * Builds the signed request URL that sets a user's push-notification status. toUrl appends domain,
 * push-notification path and method, then toPath, which first computes an MD5 signature over
 * device fields, app key, hashed method name, nonce and token (calcSig) and stores it with setSig
 * before pack() writes the base parameters. The uid and push_status segments follow, outside the
 * signature. getPath returns the same prefix without any parameters.
 */
package com.ixnovio.platform.dashboard.profile;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class PushNotifyRequestModel extends BaseRequestModel{
	private int status;
	private String userid;
	private String token;
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Each value is wrapped in braces and joined in this fixed order before hashing, so reordering
	 * or adding a field changes the digest; a null value is appended as the text "null" by
	 * StringBuilder.
	 */
	private void calcSig()
	{
		StringBuilder b = new StringBuilder();
		b.append("{").append(getImsi()).append("}");
		b.append("{").append(getImei()).append("}");
		b.append("{").append(getMac()).append("}");
		b.append("{").append(getAppid()).append("}");
		b.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		// The method name is hashed on its own first, and that digest, not the raw name, goes into
		// the signed string.
		b.append("{").append(SigHelper.MD5(Constants.PUSH_NOTIFICATION_METHOD.getBytes())).append("}");
		b.append("{").append(getNounce()).append("}");
		b.append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(b.toString().getBytes()));
	}
	
	private String toPath()
	{
		// Runs first so the signature is set before pack() is called; each toUrl call recomputes
		// it.
		calcSig();
		StringBuilder builder = new StringBuilder();
		builder.append(pack());
		// Neither userid nor status is part of the signed string.
		builder.append("/uid/").append(userid);
		builder.append("/push_status/").append(getStatus());
		return builder.toString();
	}
	
	public String toUrl()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN)
				.append(Constants.PUSH_NOTIFICATION).append(Constants.PUSH_NOTIFICATION_METHOD)
				.append(toPath());
		return builder.toString();
	}
	
	/**
	 * Same prefix as toUrl but without the signed parameter path.
	 */
	public String getPath()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN)
				.append(Constants.PUSH_NOTIFICATION).append(Constants.PUSH_NOTIFICATION_METHOD);
		return builder.toString();
	}
	
}
