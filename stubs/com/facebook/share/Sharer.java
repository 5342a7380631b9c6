/*
 * Stand-in for the Facebook SDK's Sharer, written from KNPlatformShareActivity: only its Result,
 * which the stand-in ShareDialog hands to the share callback with the id of the post made.
 */
package com.facebook.share;

public interface Sharer {

	final class Result {

		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
