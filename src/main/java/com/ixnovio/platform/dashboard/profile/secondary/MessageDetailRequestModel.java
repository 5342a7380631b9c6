/*
 * Request for one message's details. It signs the request with an MD5 over device fields, app id,
 * app key, the hashed action "get", nonce and token. It then builds a GET URL from the platform
 * domain, the packed base fields, the user id and the message id. toUrl recomputes the signature
 * on every call.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class MessageDetailRequestModel extends BaseRequestModel {
	private String msgId;
	private String token;
	private String userId;
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Fields are wrapped in braces and appended in a fixed order, and a null value appends "null".
	 * The user id and message id are not part of the signature.
	 */
	private void calcSig() {
		 	StringBuilder sb = new StringBuilder();
	        sb.append('{').append(getImsi()).append('}');
	        sb.append('{').append(getImei()).append('}');
	        sb.append('{').append(getMac()).append('}');
	        sb.append('{').append(getAppid()).append('}');
	        sb.append('{').append(VariableManager.getInstance().getAppKey()).append('}');
	        sb.append('{').append(SigHelper.MD5("get".getBytes())).append('}');
	        sb.append('{').append(getNounce()).append('}');
	        sb.append('{').append(getToken()).append('}');
	        // getBytes uses the platform default charset, so non-ASCII values hash by that
	        // encoding.
	        String result = SigHelper.MD5(sb.toString().getBytes());
	        setSig(result);
	}
	private String toPath() {
		// The signature is set before pack() is called, so the current sig is set when the base
		// fields are packed.
		calcSig();
        return new StringBuilder().append(this.pack()).append(new StringBuilder().append("/uid/").append(getUserId()).append("/msgid/").append(msgId)).toString();
    }
	 public String toUrl() {
        return new StringBuilder().append(Constants.PF_DOMAIN).append("/sys/msg/").append("get").append(this.toPath()).toString();
    }
	 /**
	  * Gives only the domain and action prefix of toUrl's result, without computing a signature or
	  * adding the ids.
	  */
	 public String getPath(){
		 return new StringBuilder().append(Constants.PF_DOMAIN).append("/sys/msg/").append("get").toString();
	 }
}
