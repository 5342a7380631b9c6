/*
 * Builds the signed GET URL for the hot forum threads listing, targeting the forum domain and hot
 * note path. toUrl calls toPath, which runs calcSig to refresh the inherited sig before pack() and
 * then appends the uid segment. The signature layout matches the one in HomeActiveRequestModel, so
 * a change to one usually needs the same change in the other.
 */
package com.ixnovio.platform.dashboard.home;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class HotThreadRequestModel extends BaseRequestModel{
        private String userid;
        
        private String token;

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
		 * The fixed order of fields is imsi, imei, mac, appid, app key, MD5 of "get", nounce,
		 * token, each in braces. The MD5 of the joined string is stored as sig.
		 */
		private void calcSig(){
			StringBuilder sb = new StringBuilder();
			
			sb.append("{").append(getImsi()).append("}").append("{").append(getImei()).append("}");
			sb.append("{").append(getMac()).append("}").append("{").append(getAppid()).append("}");
			sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}").append("{").append(SigHelper.MD5("get".getBytes())).append("}");
			sb.append("{").append(getNounce()).append("}").append("{").append(getToken()).append("}");
			
			setSig(SigHelper.MD5(sb.toString().getBytes()));
		}
		
		private String toPath(){
			calcSig();
			
			StringBuilder sb = new StringBuilder();
			sb.append("/uid/").append(userid);
			return pack() + sb.toString();
		}
		
		/**
		 * Recomputes the signature on every call, so the nounce and token at call time are what
		 * get signed.
		 */
		public String toUrl(){
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.FORUM_DOMAIN).append(Constants.HOT_NOTE_PATH).append(toPath());
			return sb.toString();
		}
		
		/**
		 * Returns only the forum domain plus endpoint, with no signed parameters or uid.
		 */
		public String getPath(){
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.FORUM_DOMAIN).append(Constants.HOT_NOTE_PATH);
			return sb.toString() ;
		}
}
