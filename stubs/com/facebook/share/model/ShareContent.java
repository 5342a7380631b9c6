/*
 * Stand-in for the Facebook SDK's ShareContent, written from KNPlatformShareActivity
 * (Builder.setContentUrl, setPlaceId, setPeopleIds on every kind of share): the base of the link,
 * photo and video contents that the stand-in ShareDialog shares. The stand-in shows no post, so
 * these common fields are kept unread.
 */
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public abstract class ShareContent {

	public abstract static class Builder {

		private Uri contentUrl;
		private String placeId;
		private List<String> peopleIds;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setPlaceId(String placeId) {
			this.placeId = placeId;
			return this;
		}

		public Builder setPeopleIds(List<String> peopleIds) {
			this.peopleIds = peopleIds;
			return this;
		}

		public abstract ShareContent build();
	}
}
