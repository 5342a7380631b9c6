/*
 * Plain holder for one account that another app reported: the package it came from plus its app
 * id, user id, name, login token and server mode. It makes no checks, and each field is null until
 * its setter runs.
 */
package com.ixnovio.platform.login.sso;

/**
 * An account signed in to another app of the platform on this device, as its ISsoService reported
 * it; SsoView lists these so the user can log in with one tap.
 */
public class SsoModel {
	private String packageName;
	private String appid;
	private String userid;
	private String username;
	private String logintoken;
	private String servermode;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogintoken() {
		return logintoken;
	}

	public void setLogintoken(String logintoken) {
		this.logintoken = logintoken;
	}

	public void setServermode(String servermode) {
		this.servermode = servermode;
	}
}
