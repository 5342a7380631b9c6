/*
 * Builds the signed feedback URL for a referrer code. toPath runs calcSig before super.pack() so
 * the signature is set first, then appends the encoded code. toUrl puts the platform domain and
 * the "/adstat/gplus/feedback" path in front.
 */
package com.ixnovio.platform.ad;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class AdTrackingReceiverModel extends BaseRequestModel {

  private String code;

  public String getCode() {
    return code;
  }

  public void setCode(String _code) {
    this.code = _code;
  }

  private void calcSig() {

    // Each value is wrapped in braces and joined in this fixed order, e.g. imsi "1" and imei "2"
    // start the string as "{1}{2}"; changing the order or the wrapping changes the MD5.
    StringBuilder sb = new StringBuilder();
    sb.append("{").append(getImsi()).append("}");
    sb.append("{").append(getImei()).append("}");
    sb.append("{").append(getMac()).append("}");
    sb.append("{").append(getAppid()).append("}");
    sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
    sb.append("{").append(SigHelper.MD5("feedback".getBytes())).append("}");
    sb.append("{").append(getNounce()).append("}");



    String ret = sb.toString();

    setSig(SigHelper.MD5(ret.getBytes()));
  }

  private String toPath() {
    this.calcSig();
    StringBuilder sb = new StringBuilder();
    // Uri.encode's second argument lists characters to leave unescaped, so the letters U, T, F,
    // the dash and 8 pass through as is.
    sb.append("?code=").append(Uri.encode(code, "UTF-8"));
    return super.pack() + sb.toString();
  }

  public String toUrl() {

    StringBuilder sb = new StringBuilder();
    sb.append(Constants.PF_DOMAIN).append("/adstat/gplus/").append("feedback").append(toPath());
    return sb.toString();

  }



}
