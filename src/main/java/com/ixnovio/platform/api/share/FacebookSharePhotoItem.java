/*
 * Adds a list of photos to the base share fields; the list is kept by reference, not copied.
 */
package com.ixnovio.platform.api.share;

import java.util.ArrayList;

/**
 * Photos (paths or URLs) shared to Facebook.
 */
public class FacebookSharePhotoItem extends FacebookShareItem {
	private ArrayList<String> photos;

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}
}
