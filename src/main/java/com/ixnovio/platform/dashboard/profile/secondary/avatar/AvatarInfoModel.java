/*
 * A mutable holder filled by setters. id stays 0 until it is set, and 0 is the value Android uses
 * for "no resource".
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

/**
 * One built-in avatar: its drawable name, the drawable id found for that name, and a description.
 */
public class AvatarInfoModel {
	private int id;
	private String name;
	private String desc;

	public AvatarInfoModel() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
