/*
 * Builds the signed request URL for fetching customer-service messages. toUrl appends the get_msg
 * endpoint to Constants.PF_DOMAIN, then the base model's pack() output, then /uid/<uid>/sig/<sig>,
 * recomputing the signature on every call through toPath so it reflects the current device fields,
 * nonce and token. Set token and uid before calling toUrl. getPath returns the same endpoint with
 * no parameters.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.HashMap;

public class CsChatRequestModel extends BaseRequestModel {
    private HashMap<String, String> hashMap;
    private long timestamp;
    private int limit;
    private String token;
    private String uid;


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

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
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
     * The signature is the MD5 of eight braced fields in fixed order: IMSI, IMEI, MAC, app id, app
     * key, the MD5 of the action name, nonce and token, giving input like
     * "{imsi}{imei}...{token}". Reordering the fields or changing the action name changes the
     * digest.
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
        sb.append(SigHelper.MD5("get_msg".getBytes()));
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
        calcSig();
        StringBuilder sb = new StringBuilder();
        // calcSig runs first because the path embeds getSig(); the pack() output comes before the
        // uid and sig segments.
        String path = pack()+ sb.append("/uid/").append(uid).append("/sig/").append(getSig());
        return path;
    }

    public String toUrl() {
        return new StringBuilder(Constants.PF_DOMAIN).append("/sys/cs/").append("get_msg").append(toPath()).toString();
    }

    public String getPath(){
        return new StringBuilder(Constants.PF_DOMAIN).append("/sys/cs/").append("get_msg").toString();
    }
}
