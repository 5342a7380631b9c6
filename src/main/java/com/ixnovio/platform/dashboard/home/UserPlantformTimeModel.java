/*
 * Holds one user's dashboard display data: a message count, thumb and effect strings, a nickname,
 * and four counters (star, moon, sun, crown) whose sum is stored in total on request.
 */
package com.ixnovio.platform.dashboard.home;

public class UserPlantformTimeModel {
	
	private int msgNum = 0;
	
	private String thumb;
	
	private String effect;
	
	private String nickName;
	
	/**
	 * Starts at 1 while the other three counters start at 0, so a freshly built object sums to 1
	 * if setSum runs before any setter.
	 */
	private int star = 1;
	
	private int moon = 0;
	
	private int sun = 0;
	
	private int crown = 0;
	
	private int total = 0;
	
	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getMoon() {
		return moon;
	}

	public void setMoon(int moon) {
		this.moon = moon;
	}

	public int getSun() {
		return sun;
	}

	public void setSun(int sun) {
		this.sun = sun;
	}

	public int getCrown() {
		return crown;
	}

	public void setCrown(int crown) {
		this.crown = crown;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * Overwrites total with the sum of the four counters; the individual setters never update
	 * total, so call this after the last of them. Example: star 1, moon 2, sun 0, crown 3 gives
	 * total 6.
	 */
	public void setSum() {
		this.total = this.star + this.sun + this.moon + this.crown;
	}
}
