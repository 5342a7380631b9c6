/*
 * Stand-in for the Facebook SDK's LikeView, written from Share.createFacebookLikeButton (new
 * LikeView(context), setLikeViewStyle(Style.BUTTON), setObjectIdAndType(url, ObjectType.PAGE), and
 * the public field likeButton, which the code sizes and gives its own click listener; the code
 * was built against an SDK copy whose button is public). The view is a plain "Like" button for
 * the object; the liking itself is done by the click listener the code sets.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {

	public enum Style {
		BUTTON
	}

	public enum ObjectType {
		PAGE
	}

	public Button likeButton;

	public LikeView(Context context) {
		super(context);
		likeButton = new Button(context);
		likeButton.setText("Like");
		addView(likeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** The button is the only style there is, so the view already has it. */
	public void setLikeViewStyle(Style style) {
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		// Only the accessibility label is set here; the SDK's LikeView also loads the like state
		// and count for the object.
		likeButton.setContentDescription("Like " + objectId);
	}
}
