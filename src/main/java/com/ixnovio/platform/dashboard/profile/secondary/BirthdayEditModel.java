/*
 * Builds the signed URL that sets a user's birthday, at /user/conf/reset_birth. toUrl calls
 * toPath, which runs calcSig, appends pack() and the uid, adds the sig value again as its own
 * segment, and then adds the birthday formatted as year-month-day.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthdayEditModel extends BaseRequestModel{
	private Date birthday;
	private String uid;
	private String token;
	
	public BirthdayEditModel() {
		
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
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
	 * The signature covers device fields, the app key, the MD5 of reset_birth, the nonce and the
	 * token, but not the birthday or the uid.
	 */
	private void calcSig() {		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getImsi());
		sb.append("}{");
		sb.append(getImei());
		sb.append("}{");
		sb.append(getMac());
		sb.append("}{");
		sb.append(getAppid());
		sb.append("}{");
		sb.append(VariableManager.getInstance().getAppKey());
		sb.append("}{");
		sb.append(SigHelper.MD5("reset_birth".getBytes()));
		sb.append("}{");
		sb.append(getNounce());
		sb.append("}{");
		sb.append(getToken());
		sb.append("}");
		
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}
	
	private String toPath() {
		calcSig();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder sb = new StringBuilder();
		sb.append(pack());
		sb.append("/uid/").append(uid);
		// The sig value is appended explicitly after pack() for this request.
		sb.append("/sig/").append(getSig());
		// The birthday must be set before toUrl is called, because formatting a null Date throws.
		// For example, the fifth day of the third month of 1990 becomes 1990-03-05, padded to two
		// digits.
		sb.append("/birth/").append(dateformat.format(birthday));		
		return sb.toString();
	}
	
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/user/conf/");
		sb.append("reset_birth");
		sb.append(toPath());
		return sb.toString();
	}
}
