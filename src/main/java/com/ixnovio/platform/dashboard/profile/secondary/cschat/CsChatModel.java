/*
 * A mutable holder for one chat bubble. The image flag decides whether text is read as words or as
 * a picture address. Because date may be in either unit, a reader must check its length before
 * converting: "1500000000" has 10 digits, so it is seconds and is multiplied by 1000.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.graphics.Bitmap;

/**
 * One customer-service chat message: its time (ms, or 10-digit seconds from the server), its text
 * or, for a picture, the picture's address, who sent it (msgType true: customer service) and the
 * sender's label. A picture being sent also carries the bitmap picked.
 */
public class CsChatModel {
	private String date;
	private String text;
	private boolean image;
	private Bitmap bitmap;
	private boolean msgType;
	private String name;

	public CsChatModel() {

	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	/**
	 * This overload stores only the bitmap and leaves the image flag as it was. Call
	 * setImage(true) as well to mark the message as a picture.
	 */
	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public void setName(String name) {
		this.name = name;
	}
}
