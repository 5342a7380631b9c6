/*
 * Stand-in for Google Play services' Google+ Person, written from the Google+ login and bind
 * controllers (getId, getDisplayName, getNickname, getName, getCover, getBirthday, getGender with
 * Person.Gender, getImage().hasUrl()/getUrl()). A stand-in person has an id and a display name
 * (also its name); it has no nickname, cover, birthday or picture, and states no gender (OTHER).
 */
package com.google.android.gms.plus.model.people;

public class Person {

	public static final class Gender {

		public static final int MALE = 0;
		public static final int FEMALE = 1;
		public static final int OTHER = 2;

		private Gender() {
		}
	}

	public static final class Image {

		private final String url;

		Image(String url) {
			this.url = url;
		}

		public boolean hasUrl() {
			return url != null;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id;
	private final String displayName;

	public Person(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Google's getName returns a Person.Name with given and family names, and getCover returns a
	 * Person.Cover; here both are Strings.
	 */
	public String getName() {
		return displayName;
	}

	public String getNickname() {
		return null;
	}

	public String getCover() {
		return null;
	}

	public String getBirthday() {
		return null;
	}

	public int getGender() {
		return Gender.OTHER;
	}

	public Image getImage() {
		return new Image(null);
	}
}
