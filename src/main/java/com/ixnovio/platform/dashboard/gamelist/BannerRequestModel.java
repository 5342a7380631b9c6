/*
 * Builds the signed URL for the game-list banner request. calcSig hashes a braced list of device,
 * app and session fields into the sig. toPath runs calcSig before pack() and then adds the uid and
 * orientation segments. Callers set uid, token, orientation and the inherited fields, then call
 * toUrl.
 */
package com.ixnovio.platform.dashboard.gamelist;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class BannerRequestModel extends BaseRequestModel {
    private String uid;
    private String token;
    private int orientation;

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

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Each value is wrapped in braces in a fixed order, and the action name goes in as its own
     * hash. Changing the order or any field changes the final hash.
     */
    private void calcSig() {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(getImsi()).append("}");
        sb.append("{").append(getImei()).append("}");
        sb.append("{").append(getMac()).append("}");
        sb.append("{").append(getAppid()).append("}");


        sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");

        String str = "get_glist";
        sb.append("{").append(SigHelper.MD5(str.getBytes())).append("}");
        sb.append("{").append(getNounce()).append("}");


        sb.append("{").append(getToken()).append("}");
        setSig(SigHelper.MD5(sb.toString().getBytes()));
    }

    /**
     * The signature is recomputed on every call. For uid 42 and orientation 1 the tail is pack()
     * followed by /uid/42/orientation/1. The token goes only into the signature, not into this
     * path.
     */
    private String toPath() {
        calcSig();
        StringBuilder builder = new StringBuilder();
        builder.append("/uid/").append(uid);
        builder.append("/orientation/").append(getOrientation());
        return pack() + builder.toString();
    }

    public String toUrl() {
        return Constants.PF_DOMAIN + "/ad/banner/" + "get_glist" + toPath();
    }

    /**
     * Same base as toUrl, but without the signed tail and without recomputing the signature.
     */
    public String getPath() {
        return Constants.PF_DOMAIN + "/ad/banner/" + "get_glist";
    }
}
