/*
 * Builds the signed login URL for a Twitter account on the platform login domain. toUrl prepends
 * the domain and the lg action to the path from toPath. toPath first signs the request with
 * calcSig, then appends the pack() output followed by puid, pid, nickname, sex and thumb segments.
 * The puid must be set before toUrl is called, because it feeds both the signature and the path.
 */
package com.ixnovio.platform.login.twitter;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

public class TwitterModel extends InfoUploadModel {

	private String puid;

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	/**
	 * 计算sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(lg)}{nounce}{puid})
	 */
	private void calcSig() {

		// Each value is wrapped in braces and concatenated, and the whole string is then
		// MD5-hashed into sig; the lg part is itself MD5-hashed before it is inserted, and a null
		// field is appended as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append("{")
				.append(getImsi())
				.append("}")
				.append("{")
				.append(getImei())
				.append("}")
				.append("{")
				.append(getMac())
				.append("}")
				.append("{")
				.append(getAppid())
				.append("}")
				.append("{")
				.append(VariableManager.getInstance().getAppKey())
				.append("}")
				.append("{")
				.append(SigHelper.MD5(
						"lg".getBytes()))
				.append("}").append("{").append(getNounce()).append("}")
				.append("{").append(puid).append("}");

		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {

		// Signing first makes sig reflect the current field values before the path is assembled.
		calcSig();

		StringBuilder sb = new StringBuilder();
		// An empty nickname or avatar URL is sent as 0, and a null gender is sent as 0; otherwise
		// the gender's enum ordinal is sent.
		sb.append(pack()).append("/puid/").append(puid).append("/pid/")
				.append(KNInitConfiguration.twitterPid).append("/nickname/")
				.append(TextUtils.isEmpty(getNickname()) ? 0 : Uri
						.encode(getNickname(), "UTF-8"))
				.append("/sex/").append(getGender() == null ? 0 : getGender().ordinal())
				.append("/thumb/")
				.append(TextUtils.isEmpty(getAvatarUrl()) ? 0 : Uri.encode(getAvatarUrl()));

		return sb.toString();
	}

	/**
	 * 组装成sns登录url
	 */
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_LOGIN_DOMAIN).append("/api/plg/")
				.append("lg").append(toPath());
		return sb.toString();
	}

}
