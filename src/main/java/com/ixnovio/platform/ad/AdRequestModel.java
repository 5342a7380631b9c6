/*
 * Holds the token and uid for a cross-promotion fetch and turns them into a signed request URL.
 * toUrl appends "/xpromo/xp/get" and then the result of toPath. toPath first computes the
 * signature, then appends the inherited pack() output and "/uid/" plus the uid.
 */
package com.ixnovio.platform.ad;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class AdRequestModel extends BaseRequestModel{
	private String token;
	private String uid;
	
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
	 * The signature is the MD5 of each field wrapped in braces, in this fixed order, with the
	 * method name given as its own MD5. A null field appears as the text "null".
	 */
	private void calcSig() {
        StringBuilder builder = new StringBuilder();
        
        builder.append("{");
        builder.append(getImsi());
        builder.append("}");
        builder.append("{");
        builder.append(getImei());
        builder.append("}");
        builder.append("{");
        builder.append(getMac());
        builder.append("}");
        builder.append("{");
        builder.append(getAppid());
        builder.append("}");
        builder.append("{");
        builder.append(VariableManager.getInstance().getAppKey());
        builder.append("}");
        builder.append("{");
        String method = new String("get");
        builder.append(SigHelper.MD5(method.getBytes()));
        builder.append("}");
        builder.append("{");
        builder.append(getNounce());
        builder.append("}");
        builder.append("{");
        builder.append(getToken());
        builder.append("}");
        
        setSig(SigHelper.MD5(builder.toString().getBytes()));
    }

    private String toPath() {
        // The signature must be set before pack() runs, so that the path carries the current
        // value.
        calcSig();
        StringBuilder sb = new StringBuilder();
        
        sb.append("/uid/").append(getUid());
        
        return pack() + sb.toString();
    }

    public String toUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.PF_DOMAIN);
        sb.append("/xpromo/xp/").append("get")
          .append(toPath());
        return sb.toString(); 
    }
}
