package com.ixnovio.platform.dashboard.gamelist;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Builds the signed request for the game list; its fields are signed the same way as the banner
 * request, but with the action name "get_list".
 */
public class GameListRequestModel extends BaseRequestModel {
    private String uid;
    private String token;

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
     * The braced fields must keep this exact order; any change alters the MD5 signature.
     */
    private void calcSig() {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(getImsi()).append("}");
        sb.append("{").append(getImei()).append("}");
        sb.append("{").append(getMac()).append("}");
        sb.append("{").append(getAppid()).append("}");



        sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");

        String str = "get_list";
        sb.append("{").append(SigHelper.MD5(str.getBytes())).append("}");

        sb.append("{").append(getNounce()).append("}");
        sb.append("{").append(getToken()).append("}");
        setSig(SigHelper.MD5(sb.toString().getBytes()));
    }

    private String toPath() {
        // The sig must be set before pack() reads it.
        calcSig();
        StringBuilder builder = new StringBuilder();
        // The uid and token segments follow the packed fields.
        builder.append("/uid/").append(uid);
        builder.append("/token/").append(token);
        return pack() + builder.toString();
    }

    public String toUrl() {
        return Constants.PF_DOMAIN + "/game/game/" + "get_list" + toPath();
    }

    public String getPath() {
        return Constants.PF_DOMAIN + "/game/game/" + "get_list";
    }
}
