/*
 * Builds the feedback-submit URL. It signs an MD5 digest of brace-wrapped device identifiers, app
 * id, app key, the MD5 of "submit", the nonce and the token. Then it appends the packed base
 * parameters and the uid path segment.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class FeedbackModel extends BaseRequestModel {
	private int sex;
	private String uid;
	private String token;
	
	public int getSex() {
		return this.sex;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public String getUid() {
		return this.uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getToken() {
		return this.token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	private void calcSig() {
		String baseString = "{"+getImsi()+"}{"+getImei()+"}{"+getMac()+"}{"+getAppid()+"}"
				+ "{"+VariableManager.getInstance().getAppKey()+"}"
				+ "{"+SigHelper.MD5("submit".getBytes())+"}"
				+ "{"+getNounce()+"}"+"{"+getToken()+"}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}
	
	private String toPath() {
		// The signature is computed first so it is already set when pack() runs.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// The uid is appended after the packed parameters as a "/uid/<value>" segment.
		return pack()+sb.append("/uid/").append(this.uid);
	}
	
	public String toUrl() {
		return new StringBuilder(Constants.PF_DOMAIN).append("/sys/feedback/")
				.append("submit").append(toPath()).toString();
	}
}
