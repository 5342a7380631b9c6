/*
 * Builds the GET request URL for the menu bar on the chat domain. toUrl joins the domain, the menu
 * bar path and toPath. toPath first computes an MD5 signature over device, app, nonce and token
 * fields, then appends pack() and "/uid/<userid>". getPath returns only the base address, with no
 * signature or parameters.
 */
package com.ixnovio.platform.api.dashboard;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class MenuBarRequestModel extends BaseRequestModel {
    private String token;
    private String userid;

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
     * Example base: "{imsi}{imei}{mac}{appid}{appKey}{md5(get)}{nounce}{token}". Changing the
     * order, the braces or any field changes the resulting hash.
     */
    private void calcSig() {
        String base = "{" + getImsi() + "}{" + getImei() + "}{" + getMac()
                + "}{" + getAppid() + "}{"
                + VariableManager.getInstance().getAppKey() + "}{"
                + SigHelper.MD5("get".getBytes()) + "}{" + getNounce() + "}{"
                + getToken() + "}";
        setSig(SigHelper.MD5(base.getBytes()));
    }

    private String toPath() {
        // calcSig runs before pack(), so the fresh signature is set by the time pack() is called.
        calcSig();
        StringBuilder sb = new StringBuilder();
        // Example: pack() returning "/p" and userid "42" gives "/p/uid/42". A null userid is
        // appended as "null".
        return pack() + sb.append("/uid/").append(userid);
    }

    public String toUrl() {
        return Constants.CHAT_DOMAIN + Constants.GET_MENUBAR + toPath();
    }

    public String getPath(){
        return Constants.CHAT_DOMAIN+Constants.GET_MENUBAR;
    }
}
