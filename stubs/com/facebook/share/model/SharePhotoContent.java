/*
 * Stand-in for the Facebook SDK's SharePhotoContent, written from KNPlatformShareActivity
 * (Builder.addPhoto, build): a share of photos, which the stand-in ShareDialog needs at least one
 * of.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static class Builder extends ShareContent.Builder {

		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		@Override
		public SharePhotoContent build() {
			return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
		}
	}
}
