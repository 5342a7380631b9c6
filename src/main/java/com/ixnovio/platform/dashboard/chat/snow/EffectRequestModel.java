/*
 * Builds the signed URL for fetching smilies from the chat domain, optionally limited by a
 * timestamp. toUrl runs toPath, which first signs the request and then appends uid, sig and, when
 * set, the time in seconds.
 */
package com.ixnovio.platform.dashboard.chat.snow;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.HashMap;

public class EffectRequestModel extends BaseRequestModel {
	private String token;// 登陆令牌
	private String uid;// 用户ID
 private HashMap<String, String>hashMap;
private long timestamp;
public HashMap<String, String> getHashMap() {
	return hashMap;
}

public void setHashMap(HashMap<String, String> hashMap) {
	this.hashMap = hashMap;
}

public long getTimestamp() {
	return timestamp;
}

public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
}

public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Uses the same brace-joined field order as the chat request models; the hashed path here is
	 * "/chat/get_message", not the GET_SMILIES path that toUrl uses.
	 */
	private void calcSig() {
		StringBuilder paraSign = new StringBuilder().append("{")
				.append(getImsi()).append("}").append("{")
				.append(getImei()).append("}").append("{").append(getMac())
				.append("}").append("{").append(getAppid()).append("}")
				.append("{")
				.append(VariableManager.getInstance().getAppKey())
				.append("}").append("{")
				.append(SigHelper.MD5("/chat/get_message".getBytes()))
				.append("}").append("{").append(getNounce())
				.append("}").append("{").append(getToken()).append("}");

		setSig(SigHelper.MD5(paraSign.toString().getBytes()));
	}
	private String toPath() {
		calcSig();
		StringBuilder paraSign = new StringBuilder();
		String uidStr =""; 
		// A timestamp of 0 counts as unset, and the /time/ segment is left out.
		if (timestamp ==0){
			uidStr = paraSign.append("/uid/").append(uid).append("/sig/").append(getSig()).toString();
		}else {
			// 毫秒时间戳转换为秒
			if (timestamp>10000000000f) {
				// Values above 10^10 are taken as milliseconds: 1500000000123 becomes 1500000000.
				// The field itself is overwritten, so later calls keep the seconds value.
				timestamp = timestamp/1000;
			}
			uidStr = paraSign.append("/uid/").append(uid).append("/sig/").append(getSig()).append("/time/").append(timestamp).toString();
		}
		return pack() + uidStr;
	}
	public String toUrl() {
		return Constants.CHAT_DOMAIN + Constants.GET_SMILIES + toPath();
	}
	public String getPath() {
		return Constants.CHAT_DOMAIN + Constants.GET_SMILIES;
	}
	


}
