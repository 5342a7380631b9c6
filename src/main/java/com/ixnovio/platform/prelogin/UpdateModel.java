/*
 * Holds one title and text pair with no checks. Either field stays null until its setter runs.
 */
package com.ixnovio.platform.prelogin;

/**
 * One entry of the announcement or update text that UpdateAdapter shows: a title (may be empty) and
 * its text.
 */
public class UpdateModel {
	private String title;
	private String text;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
