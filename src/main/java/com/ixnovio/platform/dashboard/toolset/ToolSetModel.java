/*
 * A mutable holder used both for one tool and as the wrapper of a tool list. clone is a shallow
 * copy made by Object.clone, so a copy shares the list and every other reference with the
 * original. The enum lists the fields that item can name.
 */
package com.ixnovio.platform.dashboard.toolset;

import java.util.List;

/**
 * One tool of the tool set grid (icon address, description, title and the app's market url), or,
 * for the model the view keeps, the list of tools the server sent. item and itemName name a field
 * of the tool.
 */
public class ToolSetModel implements Cloneable {

	public static enum TOOLSET_ITEM {
		ICON, CONTENT, TITLE, ID, URL
	}

	private String icon;
	private String content;
	private String title;
	private String url;
	private List<ToolSetModel> list;
	private TOOLSET_ITEM item;
	private String itemName;

	public ToolSetModel() {

	}

	public ToolSetModel(String content, String title) {
		this.content = content;
		this.title = title;
	}

	@Override
	public ToolSetModel clone() {
		try {
			// Because Cloneable is implemented, super.clone does not throw here. The catch exists
			// only because the checked exception is declared.
			return (ToolSetModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<ToolSetModel> getList() {
		return list;
	}

	public void setList(List<ToolSetModel> list) {
		this.list = list;
	}

	public void setItem(TOOLSET_ITEM item) {
		this.item = item;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
