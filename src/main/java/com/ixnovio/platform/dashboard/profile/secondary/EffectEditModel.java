/*
 * Holds the user id, token and effect value for an effect update and turns them into a signed
 * request URL. toUrl joins the domain, endpoint and method constants with toPath, which signs and
 * appends uid and the encoded effect; getPath returns that prefix unsigned.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class EffectEditModel extends BaseRequestModel{
	private String effect;
	private String uid;
	private String token;

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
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
	 * The signature is the MD5 of brace-wrapped device, app, method-hash, nonce and token fields
	 * in this fixed order.
	 */
	private void calcSig() {
		String baseString = "{" + getImsi() + "}" + "{" + getImei() + "}" + "{"
				+ getMac() + "}" + "{" + getAppid() + "}" + "{"
				+ VariableManager.getInstance().getAppKey() + "}" + "{"
				+ SigHelper.MD5(Constants.POST_USER_EFFECT_METHOD.getBytes()) + "}" + "{"
				+ getNounce() + "}" + "{" + getToken() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	/**
	 * calcSig runs first so the signature is set before pack() builds the path prefix.
	 */
	private String toPath() {
		calcSig();
		return String.valueOf(pack())
				+ "/uid/"
				+ uid
				+ "/effect/"
				+ Uri.encode(effect, "UTF-8");
	}

	public String toUrl() {
		return Constants.PF_DOMAIN + Constants.POST_USER_EFFECT
				+ Constants.POST_USER_EFFECT_METHOD + toPath();
	}

	public String getPath() {
		return Constants.PF_DOMAIN + Constants.POST_USER_EFFECT
				+ Constants.POST_USER_EFFECT_METHOD;
	}
}
