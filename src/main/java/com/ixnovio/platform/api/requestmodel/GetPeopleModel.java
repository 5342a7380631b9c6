/*
 * Builds the signed GET URL for a profile lookup on the open platform domain. Set kuid, uid and
 * sessionId, then call toUrl(). The session id both signs the request and is sent as its own
 * segment.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for a user's profile: "get" under PEOPLE_API_PATH, for kuid ("me" = the signed-in
 * user), asked by uid with the current session id.
 */
public class GetPeopleModel extends BaseRequestModel {
	private String kuid;
	private String uid;
	private String sessionId;

	public void setKuid(String kuid) {
		this.kuid = kuid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(get)}{nonce}{sessionId})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.PEOPLE_API_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// The session id takes the place that the token holds in the other request models'
		// signatures.
		sb.append("{").append(sessionId).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// Segments go in the order kuid, uid, sessionid, none of them escaped. For example, kuid
		// "me", uid "42" and session "s1" give "/kuid/me/uid/42/sessionid/s1" after pack()'s text.
		sb.append(pack())
		.append("/kuid/").append(kuid)
		.append("/uid/").append(uid)
		.append("/sessionid/").append(sessionId);
		return sb.toString();
	}

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + Constants.PEOPLE_API_PATH + Constants.PEOPLE_API_METHOD + toPath();
	}
}
