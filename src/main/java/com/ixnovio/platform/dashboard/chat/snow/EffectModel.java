/*
 * Holds one effect record as four strings; EffectDBStorage fills it from a table row and saves it
 * back by column name.
 */
package com.ixnovio.platform.dashboard.chat.snow;

public class EffectModel {
	private String kid;
	private String keyWord;
	private String url;
    private String extr;
	/**
	 * Used together with the setters in getValues; the four-argument form is used in qurryOne.
	 */
	public EffectModel(){
		
	}
	public EffectModel(String kid, String keyWord, String url,String extr) {
		super();
		this.kid = kid;
		this.keyWord = keyWord;
		this.url = url;
		this.extr = extr;
	}
	public String getKid() {
		return kid;
	}
	public void setKid(String kid) {
		this.kid = kid;
	}
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getExtr() {
		return extr;
	}
	public void setExtr(String extr) {
		this.extr = extr;
	}

}
