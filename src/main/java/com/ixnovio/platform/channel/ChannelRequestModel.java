/*
 * Builds the URL for a channel login. toUrl joins the login endpoint with toPath. toPath first
 * signs the request with the channel's party id, then appends the packed base fields, the pid
 * segment and every entry of params. Each call of toUrl computes the signature again.
 */
package com.ixnovio.platform.channel;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The login of a player the channel's SDK has signed in: the channel's party id and whatever the
 * channel SDK handed back, each as a /key/value segment.
 */
public class ChannelRequestModel extends BaseRequestModel {

	private HashMap<String, Object> params;

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	/**
	 * md5({imsi}{imei}{mac}{appid}{appkey}{md5(lg)}{nonce}{pid})
	 */
	private void calcSig(String pid) {
		// Each field sits in its own braces, so an empty field still keeps its place. The login
		// method enters only as its own MD5, and the pid closes the string.
		String base = "{" + getImsi() + "}{" + getImei() + "}{" + getMac() + "}{"
				+ getAppid() + "}{" + VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5(Constants.THIRD_LOGIN_METHOD.getBytes()) + "}{" + getNounce()
				+ "}{" + pid + "}";
		setSig(SigHelper.MD5(base.getBytes()));
	}

	private String toPath() {
		String pid = new Channel().getPid();
		// The signature is set before pack() runs. It covers the pid but none of the entries in
		// params.
		calcSig(pid);
		StringBuilder sb = new StringBuilder(pack());
		sb.append("/pid/").append(pid);
		// With no params set, the path ends at the pid segment. HashMap gives no fixed order, so
		// the extra segments may come in any order.
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Uri.encode escapes "/" too, so a key "a/b" becomes "a%2Fb" and cannot split into
				// extra segments. A null value is written as the text "null".
				sb.append("/").append(Uri.encode(entry.getKey())).append("/")
						.append(Uri.encode(String.valueOf(entry.getValue())));
			}
		}
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + Constants.THIRD_PARTY_LOGIN_PATH
				+ Constants.THIRD_LOGIN_METHOD + toPath();
	}
}
