/*
 * Builds the signed URL for sending a chat message, using the same brace-joined MD5 signature
 * scheme as the message fetch but over the send_message path.
 */
package com.ixnovio.platform.dashboard.chat;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ChatSendModel extends   BaseRequestModel{
	private String token;// 登陆令牌
	private String uid;// 用户ID
	private String msg;
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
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
	 * Same field order as the fetch signature; only the hashed path differs, so the two sigs for
	 * the same device, nonce and token differ.
	 */
	private void calcSig() {
		StringBuilder paraSign = new StringBuilder().append("{")
				.append(getImsi()).append("}").append("{")
				.append(getImei()).append("}").append("{").append(getMac())
				.append("}").append("{").append(getAppid()).append("}")
				.append("{")
				.append(VariableManager.getInstance().getAppKey()).append("}")
				.append("{")
				.append(SigHelper.MD5("/chat/send_message".getBytes()))
				.append("}").append("{").append(getNounce()).append("}")
				.append("{").append(getToken()).append("}");

		setSig(SigHelper.MD5(paraSign.toString().getBytes()));
	}
	private String toPath() {
		calcSig();
		StringBuilder paraSign = new StringBuilder();
		// Only uid and sig are added after the inherited pack output; msg is not placed in the URL
		// or in the signature here.
		String uidStr = paraSign.append("/uid/").append(uid)
				.append("/sig/").append(getSig()).toString();
		return pack() + uidStr;
	}
	public String toUrl() {
		return Constants.CHAT_DOMAIN + "/chat/send_message" + toPath();
	}

}
