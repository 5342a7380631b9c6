/*
 * Plain mutable holder for another user's card, with no logic. Counts and sex start at 0; text
 * fields start at null.
 */
package com.ixnovio.platform.dashboard.chat;

/**
 * Another user's card in the chat room: id, nickname, avatar address, sex (0 secret, 1 male,
 * 2 female), birthday, avatar effect, level icon counts and the played games (a JSON array, as
 * text).
 */
public class UserInfoModel {
	/**
	 * uid is a boxed Long set through a primitive long, so getUid returns null only when setUid
	 * was never called. Unboxing that null throws NullPointerException.
	 */
	private Long uid;
	private String nickname;
	private String iconUrl;
	private int sex;
	private String birthday;
	private String effect;
	/**
	 * gameInfo keeps the JSON array as raw text, so each reader parses it itself.
	 */
	private String gameInfo;
	/**
	 * sun, moon and star are icon counts that read 0 until set.
	 */
	private int sun;
	private int moon;
	private int star;
	private int crown;

	public UserInfoModel() {

	}

	public Long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	public int getSun() {
		return sun;
	}

	public void setSun(int sun) {
		this.sun = sun;
	}

	public int getMoon() {
		return moon;
	}

	public void setMoon(int moon) {
		this.moon = moon;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getCrown() {
		return crown;
	}
}
