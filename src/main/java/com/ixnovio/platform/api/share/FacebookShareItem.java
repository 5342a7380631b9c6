/*
 * Fields shared by the link, photo and video share types; each is null until set.
 */
package com.ixnovio.platform.api.share;

import java.util.ArrayList;

/**
 * What every Facebook share carries: an optional place, tagged people and a link. Share.publishFacebookFeed
 * takes one of its link, photo or video kinds.
 */
public class FacebookShareItem {
	private String placeId;
	/**
	 * Stored as passed, not copied, so later changes the caller makes to the list show through.
	 */
	private ArrayList<String> peopleIds;
	private String contentUrl;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public ArrayList<String> getPeopleIds() {
		return peopleIds;
	}

	public void setPeopleIds(ArrayList<String> peopleIds) {
		this.peopleIds = peopleIds;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
