/*
 * Signs and builds the URL for the periodic pull request. Both uid and token must be set before
 * toUrl(). The token is only hashed into the sig, and the path carries the uid alone.
 */
package com.ixnovio.platform.poll;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the periodic pull of unread counts, customer-service info and cross promotion
 * (SYS_PULL_PATH + SYS_PULL_METHOD on PF_DOMAIN).
 */
public class PullRequestModel extends BaseRequestModel {
	private String uid;
	private String token;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private void calcSig() {
		// Same eight braced fields as the login models, ending with the token. A null token is
		// written as {null}.
		String sigBase = "{" + getImsi() + "}"
				+ "{" + getImei() + "}"
				+ "{" + getMac() + "}"
				+ "{" + getAppid() + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}"
				+ "{" + SigHelper.MD5(Constants.SYS_PULL_METHOD.getBytes()) + "}"
				+ "{" + getNounce() + "}" + "{" + token + "}";
		setSig(SigHelper.MD5(sigBase.getBytes()));
	}

	private String toPath() {
		calcSig();
		// The sig is set before pack() runs. The uid is appended without encoding, so it must not
		// contain /.
		return pack() + "/uid/" + uid;
	}

	public String toUrl() {
		return Constants.PF_DOMAIN + Constants.SYS_PULL_PATH + Constants.SYS_PULL_METHOD + toPath();
	}
}
