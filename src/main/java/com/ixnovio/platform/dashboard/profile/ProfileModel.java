/*
 * Mutable holder for one profile row. Besides getters and setters it offers clone, which copies
 * every field in one step, so a model with the user's fields already filled can be duplicated and
 * given a different item and itemName.
 */
package com.ixnovio.platform.dashboard.profile;

import java.util.List;

import com.ixnovio.platform.dashboard.gamelist.GameListModel;

/**
 * One row of the profile list: which row it is (item) and its title, plus a copy of the user's
 * profile fields that ProfileView fills from the profile response.
 */
public class ProfileModel implements Cloneable {

	/**
	 * PROFILE_ITEM names which row a model stands for; item is null until set.
	 */
	public static enum PROFILE_ITEM {
		PLATFORM_INFO, ACCOUNT, GENDER, BIRTH, APPS, CHARGE_HISTORY, NOTIFICATION, CSCHAT, PASSWORD, LOGOUT
	}

	private PROFILE_ITEM item;
	private String itemName;
	private String userId;
	private String userName;
	private String account;
	/**
	 * gender is text while sex is an int. The two are set separately, and nothing here keeps them
	 * in step.
	 */
	private String gender;
	private String birth;
	private String thumb;
	private int sex;
	/**
	 * balance is a long and reads 0 until set.
	 */
	private long balance;
	/**
	 * msgNum and csNum are plain counts that read 0 until set.
	 */
	private int msgNum;
	private int csNum;
	private List<GameListModel> models;

	public ProfileModel() {

	}

	@Override
	public ProfileModel clone() {
		try {
			// Object.clone copies the fields one by one. Strings and numbers stand alone
			// afterwards, but the copy shares the same models list, so a change to that list
			// through one model shows in all of them.
			return (ProfileModel) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch does not run. The AssertionError
			// keeps clone free of a checked exception for its callers.
			throw new AssertionError(e);
		}
	}

	public PROFILE_ITEM getItem() {
		return item;
	}

	public void setItem(PROFILE_ITEM item) {
		this.item = item;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public int getCsNum() {
		return csNum;
	}

	public void setCsNum(int csNum) {
		this.csNum = csNum;
	}

	public List<GameListModel> getModels() {
		return models;
	}

	public void setModels(List<GameListModel> models) {
		this.models = models;
	}
}
