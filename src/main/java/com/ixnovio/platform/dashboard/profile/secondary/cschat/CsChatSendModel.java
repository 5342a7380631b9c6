/*
 * Builds the signed URL for the send_msg customer-service endpoint in the same way as the message
 * request: toUrl joins PF_DOMAIN, /sys/cs/send_msg, the pack() output and /uid/<uid>/sig/<sig>,
 * and each call recomputes the signature from the current fields.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CsChatSendModel extends BaseRequestModel {
    private String msg;
    private String token;
    private String uid;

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
     * The digest input differs from the get_msg request only in the hashed action name, so the
     * same device fields, nonce and token give a different signature for a send.
     */
    private void calcSig() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(getImsi());
        sb.append("}");
        sb.append("{");
        sb.append(getImei());
        sb.append("}");
        sb.append("{");
        sb.append(getMac());
        sb.append("}");
        sb.append("{");
        sb.append(getAppid());
        sb.append("}");
        sb.append("{");
        sb.append(VariableManager.getInstance().getAppKey());
        sb.append("}");
        sb.append("{");
        sb.append(SigHelper.MD5("send_msg".getBytes()));
        sb.append("}");
        sb.append("{");
        sb.append(getNounce());
        sb.append("}");
        sb.append("{");
        sb.append(getToken());
        sb.append("}");
        String sig = SigHelper.MD5(sb.toString().getBytes());
        setSig(sig);
    }

    private String toPath() {
        // The signature has to be set before getSig() is read, since the path ends with it.
        calcSig();
        StringBuilder sb = new StringBuilder();
        String path = pack() +
                sb.append("/uid/").append(uid).append("/sig/").append(getSig());
        return path;
    }

    public String toUrl() {
        return new StringBuilder(Constants.PF_DOMAIN).append("/sys/cs/").append("send_msg").append(toPath()).toString();
    }
}
