/*
 * Plain data holder for one record of numeric ids, codes and times plus the app_id, app_thumb and
 * app_name strings; toString prints every field for logging.
 */
package com.ixnovio.platform.dashboard.chat;

public class PlayedModel {
	/**
	 * Fields have package access rather than private, so classes in this package can read and
	 * write them directly, bypassing the accessors.
	 */
	int id;
	int user_id;
	String app_id;
	/**
	 * The os1, chcode1 and reg_t group and the os2, chcode2 and login_t group are stored
	 * independently; no code here ties one group to the other.
	 */
	int os1;
	int chcode1;
	int reg_t;
	int os2;
	int chcode2;
	int login_t;
	String app_thumb;
	String app_name;
	
	@Override
	public String toString() {
		return "PlayedModel [id=" + id + ", user_id=" + user_id + ", app_id="
				+ app_id + ", os1=" + os1 + ", chcode1=" + chcode1
				+ ", reg_t=" + reg_t + ", os2=" + os2 + ", chcode2=" + chcode2
				+ ", login_t=" + login_t + ", app_thumb=" + app_thumb
				+ ", app_name=" + app_name + "]";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public int getOs1() {
		return os1;
	}
	public void setOs1(int os1) {
		this.os1 = os1;
	}
	public int getChcode1() {
		return chcode1;
	}
	public void setChcode1(int chcode1) {
		this.chcode1 = chcode1;
	}
	public int getReg_t() {
		return reg_t;
	}
	public void setReg_t(int reg_t) {
		this.reg_t = reg_t;
	}
	public int getOs2() {
		return os2;
	}
	public void setOs2(int os2) {
		this.os2 = os2;
	}
	public int getChcode2() {
		return chcode2;
	}
	public void setChcode2(int chcode2) {
		this.chcode2 = chcode2;
	}
	public int getLogin_t() {
		return login_t;
	}
	public void setLogin_t(int login_t) {
		this.login_t = login_t;
	}
	public String getApp_thumb() {
		return app_thumb;
	}
	public void setApp_thumb(String app_thumb) {
		this.app_thumb = app_thumb;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	
}
