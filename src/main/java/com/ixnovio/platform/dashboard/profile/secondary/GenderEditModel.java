/*
 * Request model for the reset_sex call. It adds the sex index, user id and token to the base
 * request fields and turns them into a signed URL. toUrl builds the domain,
 * "/user/conf/reset_sex", pack() and "/uid/<uid>/sex/<sex>", and recomputes the signature on each
 * call.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GenderEditModel extends BaseRequestModel{
	private int sex;
	private String uid;
	private String token;
	
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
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
	 * The signature is the MD5 of brace-wrapped fields in a fixed order, with the action name
	 * itself MD5-hashed. Changing the order or the action changes the signature. uid and sex are
	 * not part of it.
	 */
	private void calcSig(){
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5("reset_sex".getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}
	
	private String toPath(){
		// Runs first so the signature is already set when pack() is called below.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(uid);
		sb.append("/sex/").append(sex);
		return pack() + sb.toString();
	}
	
	public String toUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN).append("/user/conf/").append("reset_sex").append(toPath());
		return sb.toString();
	}
}
