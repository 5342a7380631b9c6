/*
 * Plain data holder for one banner ad: the image URL, the URL opened on click and two integer type
 * codes, each with a getter and setter. The strings start empty and the ints start at zero.
 */
package com.ixnovio.platform.adbanner.api.ad.banner;

public class AdBannerInfo {
	/**
	 * 广告Banner 图片url,image url
	 */
	String img_url = "";

	/**
	 * 广告Banner 点击后使用的url
	 */
	String invoke_url = "";

	/**
	 * 广告Banner 跳转类型
	 */
	int url_type = 0;

	/**
	 * 图片格式类型
	 */
	int img_type = 0;
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getInvoke_url() {
		return invoke_url;
	}
	public void setInvoke_url(String invoke_url) {
		this.invoke_url = invoke_url;
	}
	public int getUrl_type() {
		return url_type;
	}
	public void setUrl_type(int url_type) {
		this.url_type = url_type;
	}
	public int getImg_type() {
		return img_type;
	}
	public void setImg_type(int img_type) {
		this.img_type = img_type;
	}
}
