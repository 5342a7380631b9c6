/*
 * Builds the platform-time request for one user from a user id and token, on top of the device
 * fields inherited from BaseRequestModel. toUrl joins the domain, the endpoint path and a path of
 * uid, username and key segments, while getPath returns the same base without any segments.
 */
package com.ixnovio.platform.dashboard.home;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class UserPlantformTimeRequstModel extends BaseRequestModel{

	private String userid;
	
	private String token;
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(final String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(final String token) {
		this.token = token;
	}
	
	/**
	 * Each value is wrapped in braces in a fixed order (imsi, imei, mac, appid, app key, MD5 of
	 * "get", nounce, token); the whole string is hashed with MD5 and stored as sig, so changing
	 * the order or any field changes the signature.
	 */
	private void calcSig() {
		String signatimp = "{" + this.getImsi() + "}{" + this.getImei() + "}{" + this.getMac()
				+ "}{" + this.getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("get".getBytes()) + "}{"
				+ this.getNounce()+ "}{"+this.getToken()+"}";
		String sig = SigHelper.MD5(signatimp.getBytes());

		this.setSig(sig);
	}
	
	private String toPath() {
		// The sig is set here, before pack() runs.
		calcSig();
		StringBuilder sb = new StringBuilder();
		return pack() 
		+ sb.append("/uid/").append(this.userid);
	}
	
	/**
	 * Unlike toPath(), this neither computes the signature nor calls pack(); for userid 42,
	 * userName bob and key k1 it yields /uid/42/$username/bob/$key/k1, and a null userid is
	 * appended as the text null.
	 */
	private String toPath(final String userName,final String key) {
		StringBuilder sb = new StringBuilder();
		return ""
				+ sb.append("/uid/").append(this.userid)
				+"/$username/"+userName
				+"/$key/"+key;
	}
	
	public String toUrl(final String userName,final String key) {
		return Constants.PF_DOMAIN + Constants.GET_PLANTFORM_TIME + toPath(userName,key);
	}
	
	public String getPath() {
		return Constants.PF_DOMAIN + Constants.GET_PLANTFORM_TIME;
	}
}
