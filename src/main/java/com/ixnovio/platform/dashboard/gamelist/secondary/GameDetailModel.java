/*
 * Plain mutable holder for one game's detail page, with no logic; each screenshot is kept as a
 * BannerModel.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import com.ixnovio.platform.dashboard.gamelist.BannerModel;

import java.util.List;

/**
 * The detail of one game: app id, name, description, icon url, number of players and its
 * screenshots as banners.
 */
public class GameDetailModel {
	private String appId;
	private String appName;
	private String desc;
	private String iconUrl;
	/**
	 * players reads 0 until set.
	 */
	private long players;
	/**
	 * The list is stored as given, so later changes to the caller's list show here too; it is null
	 * until set.
	 */
	private List<BannerModel> banners;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getPlayers() {
		return players;
	}

	public void setPlayers(long players) {
		this.players = players;
	}

	public List<BannerModel> getBanners() {
		return banners;
	}

	public void setBanners(List<BannerModel> banners) {
		this.banners = banners;
	}
}
