/*
 * Request model for fetching products from the charge server: it holds the user id, the token and
 * a start/num window and turns them, with the base fields, into a signed GET URL. toUrl signs
 * first, then appends the output of pack() and the /uid, /start and /num segments. getPath returns
 * the same endpoint without parameters.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * get products request mode, for query.
 * 
 */
public class ProductRequestModel extends BaseRequestModel {


	// user id token
	private String token;
	private String userid;
	
	////////////////////////////////////////////////////////
	// variables
	private int start;
	/**
	 * Both default to 0 when never set and are written out as the /start/ and /num/ path segments.
	 */
	private int num;	
	
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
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
	 * The signature is the MD5 of eight brace-wrapped values in fixed order, where the method term
	 * is itself the MD5 of "get"; a null field is concatenated as the text null.
	 */
	private void calcSig()
	{		
		String calcsig = "{" + getImsi() + "}" 
							+ "{" + getImei() + "}" 
							+ "{" + getMac() + "}" 
							+ "{" + getAppid() + "}"					
							+ "{" + VariableManager.getInstance().getAppKey() + "}" 
							+ "{" + SigHelper.MD5("get".getBytes()) + "}"
							+ "{" + getNounce() + "}"
							+ "{" + getToken() + "}";
		
		String md5 = SigHelper.MD5(calcsig.getBytes());
		setSig(md5);
	}
	
	
	/**
	 * get path and its parameters
	 * @return the packed base parameters followed by uid, start and num
	 */
	private String toPath()
	{
		// calcSig runs first so the signature is set before pack() is called; every call to toUrl
		// computes it again.
		calcSig();
		
		StringBuilder sb = new StringBuilder();
		// For example, userid 42, start 0 and num 20 add /uid/42/start/0/num/20 after the packed
		// part.
		sb.append("/uid/").append(userid);
		sb.append("/start/").append(getStart());
		sb.append("/num/").append(getNum());		
		
		return pack() + sb.toString();
	}
	
	/**
	 * generate main path
	 */
	public String toUrl()
	{
		return Constants.CHARGE_DOMAIN + "/charge/product/" + "get" + toPath();
	}
	
	public String getPath()
	{
		return Constants.CHARGE_DOMAIN + "/charge/product/" + "get";
	}
}
