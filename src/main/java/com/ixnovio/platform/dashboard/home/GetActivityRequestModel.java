/*
 * Builds the URL for fetching the home activity list. toUrl joins getPath with toPath, and toPath
 * signs the request, packs the shared base fields and adds the uid segment. Every call of toUrl
 * signs again.
 */
package com.ixnovio.platform.dashboard.home;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the home activity list (get_activity), the sibling of set_activity_readed. The
 * signature is computed at the time the URL is built, so uid must be set before toUrl is called.
 */
public class GetActivityRequestModel extends BaseRequestModel {

	private String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The same braced fields as SetActivityRequestModel, with the action name "get_activity".
	 */
	private void calcSig() {
		StringBuilder inputStr = new StringBuilder();

		inputStr.append("{").append(getImsi()).append("}");
		inputStr.append("{").append(getImei()).append("}");
		inputStr.append("{").append(getMac()).append("}");
		inputStr.append("{").append(getAppid()).append("}");
		inputStr.append("{")
				.append(VariableManager.getInstance().getAppKey()).append("}");
		// The action name enters only as its own MD5, and uid is not part of the signature.
		inputStr.append("{")
				.append(SigHelper.MD5("get_activity".getBytes()))
				.append("}");
		inputStr.append("{").append(getNounce()).append("}");

		setSig(SigHelper.MD5(inputStr.toString().getBytes()));
	}

	private String toPath() {
		// The signature is set before pack() runs.
		calcSig();

		StringBuilder path = new StringBuilder();

		// For uid 42 the segment is "/uid/42"; an unset uid gives "/uid/null".
		path.append("/uid").append("/").append(uid);

		return pack() + path.toString();
	}

	public String toUrl() {
		return getPath() + toPath();
	}

	/**
	 * The endpoint without the packed parameters; also the key of the cached response.
	 */
	public String getPath() {

		StringBuilder url = new StringBuilder();

		// getPath holds no parameters, so requests for different uids return the same value.
		return url.append(Constants.CHAT_DOMAIN)
				.append("/activity/").append("get_activity").toString();

	}

}
