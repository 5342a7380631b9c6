/*
 * Builds a signed request URL that marks an activity as read for a user on the chat domain. toUrl
 * drives the process: toPath first computes the signature from device and app values, then appends
 * the pack() output followed by the uid and activity id segments.
 */
package com.ixnovio.platform.dashboard.home;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class SetActivityRequestModel extends BaseRequestModel {

	private String uid;
	
	private String activityId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getActivityId(){
		return activityId;
	}
	
	public void setActivityId(String activityId){
		this.activityId = activityId;
	}

	/**
	 * Joins seven brace-wrapped values in a fixed order, including the MD5 of the action name, and
	 * stores the MD5 of the whole string via setSig; reordering the values changes the signature.
	 */
	private void calcSig() {
		StringBuilder inputStr = new StringBuilder();

		inputStr.append("{").append(getImsi()).append("}");
		inputStr.append("{").append(getImei()).append("}");
		inputStr.append("{").append(getMac()).append("}");
		inputStr.append("{").append(getAppid()).append("}");
		inputStr.append("{")
				.append(VariableManager.getInstance().getAppKey()).append("}");
		inputStr.append("{")
				.append(SigHelper.MD5("set_activity_readed".getBytes()))
				.append("}");
		inputStr.append("{").append(getNounce()).append("}");


		String sig = SigHelper.MD5(inputStr.toString().getBytes());
		setSig(sig);
	}

	private String toPath() {
		calcSig();

		StringBuilder path = new StringBuilder();

		// For uid "42" and activity id "7", this yields "/uid/42/activity_id/7"; a null value is
		// written as "null".
		path.append("/uid").append("/").append(uid).append("/")
				.append("activity_id").append("/").append(activityId);

		return pack() + path.toString();
	}

	public String toUrl() {

		StringBuilder url = new StringBuilder();

		return url.append(Constants.CHAT_DOMAIN)
				.append("/activity/").append("set_activity_readed")

				.append(toPath()).toString();

	}

	/**
	 * Returns the same prefix as toUrl, but without the signed parameters or path segments.
	 */
	public String getPath() {

		StringBuilder url = new StringBuilder();

		return url.append(Constants.CHAT_DOMAIN)
				.append("/activity/").append("set_activity_readed").toString();

	}

}
