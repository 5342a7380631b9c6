/*
 * Plain holder for one menu item, filled through setters; tag is an int and reads 0 until it is
 * set.
 */
package com.ixnovio.platform.api.dashboard;

/**
 * One item of the float menu bar: its text, icon url and the tag that picks the dashboard page.
 */
public class MenuBarModel {
	private String text;
	private String icon;
	private int tag;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
