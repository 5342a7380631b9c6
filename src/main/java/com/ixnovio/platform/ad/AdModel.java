/*
 * Plain holder filled through setters. id has a setter but no getter, so only the app id and the
 * three picture strings can be read back, and nothing checks them for null.
 */
package com.ixnovio.platform.ad;

/**
 * One cross-promotion ad: its id, the promoted app's id and its three images (pic1 top banner,
 * pic2 dialog, pic3 bottom banner).
 */
public class AdModel {
	private int id;
	private String appid;
	private String pic1;
	private String pic2;
	private String pic3;

	public void setId(int id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}
}
