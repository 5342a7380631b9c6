/*
 * Plain holder for one friend entry. The getters and setters copy values in and out with no
 * checks, and k9id stays null until something sets it.
 */
package com.ixnovio.platform.api.share;

/**
 * A Facebook friend of the user, with the platform user id (k9id) where the friend has one.
 */
public class FacebookFriend {
	private String id;
	private String name;
	/**
	 * Kept as text exactly as given; no address check is done here.
	 */
	private String picture;
	private String link;
	private String gender;
	/**
	 * The accessors keep the underscore, as getFirst_name, so any code that maps fields by name
	 * must use that spelling.
	 */
	private String first_name;
	private String last_name;
	private String k9id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getK9id() {
		return k9id;
	}

	public void setK9id(String k9id) {
		this.k9id = k9id;
	}
}
