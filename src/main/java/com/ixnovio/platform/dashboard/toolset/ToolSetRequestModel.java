/*
 * Carries the user id and token, on top of BaseRequestModel's device and app fields, for the tool
 * set request, and turns them into a signed request URL. toUrl calls toPath, which recomputes the
 * signature with calcSig from the current fields before appending pack() and the uid segment. So
 * the signature is rebuilt on every call.
 */
package com.ixnovio.platform.dashboard.toolset;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ToolSetRequestModel extends BaseRequestModel {

    private String userid ;
    private String token ;


    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Hashes eight brace-wrapped values with MD5 and stores the result through setSig: IMSI, IMEI,
     * MAC, app id, app key, MD5 of "get", nonce and token. A null value appears as the text
     * "null", and getBytes uses the platform default charset.
     */
    private void calcSig(){

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(getImsi());
        sb.append("}{");
        sb.append(getImei());
        sb.append("}{");
        sb.append(getMac());
        sb.append("}{");
        sb.append(getAppid());
        sb.append("}{");
        sb.append(VariableManager.getInstance().getAppKey());
        sb.append("}{");
        sb.append(SigHelper.MD5("get".getBytes()));
        sb.append("}{");
        sb.append(getNounce());
        sb.append("}{");
        sb.append(getToken());
        sb.append("}");

        String base = sb.toString();
        base = SigHelper.MD5(base.getBytes());
        setSig(base);
    }

    /**
     * calcSig must run first because it sets the signature. The result is pack() followed by
     * "/uid/" and userid.
     */
    private String toPath(){
        calcSig();
        StringBuilder sb  = new StringBuilder();
        sb.append("/uid/").append(userid);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(pack()).append(sb);
        return sb2.toString();
    }

    public String toUrl(){
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.CHAT_DOMAIN).append(Constants.TOOL_SET_PATH).append(toPath());
        return sb.toString();
    }
    /**
     * Uses the same domain and tool set prefix as toUrl, but ends with the literal "get", with no
     * signature or uid.
     */
    public String getPath(){
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.CHAT_DOMAIN).append(Constants.TOOL_SET_PATH).append("get");
        return sb.toString();
    }
}
