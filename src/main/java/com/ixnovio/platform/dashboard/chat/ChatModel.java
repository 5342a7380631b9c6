/*
 * Plain mutable holder for one chat message, with no logic of its own. Until set, numbers are 0,
 * image is false and every text field is null. Within the code shown here, only WebPagerAdapter
 * reads it, loading getUrl into each page.
 */
package com.ixnovio.platform.dashboard.chat;

/**
 * One chat-room message. msgType: 0 system, 1 the user's own, 2 another user, 3 horn, 4 gift,
 * 5 card; text is the message, or the picture address when image is true; title, url and imgUrl
 * come from ext_info for the activity types. A local message keeps its androidSendId and its
 * sendState ("sending", "success", "fail" or "no_send") until the server echoes it.
 */
public class ChatModel {
	/**
	 * chatId is an int and reads 0 until setChatId is called.
	 */
	private int chatId;
	private String date;
	private boolean image;
	private int msgType;
	private String name;
	private String text;
	private String iconUrl;
	/**
	 * uid is kept as text here, while UserInfoModel keeps its uid as a Long, so comparing the two
	 * needs a conversion.
	 */
	private String uid;
	private String userName;
	/**
	 * sendState is free text, so compare it with equals against the four state names, never with
	 * ==.
	 */
	private String sendState;
	private String title;
	private String url;
	private String imgUrl;
	/**
	 * androidSendId is text and stays null for a message that never had one set.
	 */
	private String androidSendId;

	public ChatModel() {

	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSendState() {
		return sendState;
	}

	public void setSendState(String sendState) {
		this.sendState = sendState;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAndroidSendId() {
		return androidSendId;
	}

	public void setAndroidSendId(String androidSendId) {
		this.androidSendId = androidSendId;
	}
}
