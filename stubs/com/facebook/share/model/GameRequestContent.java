/*
 * Stand-in for the Facebook SDK's GameRequestContent, written from FacebookFriendInviteController
 * (Builder.setMessage, setTitle, setTo, setData, setActionType(ActionType.SEND), setObjectId,
 * build): the game request to send, read by the stand-in GameRequestDialog. "to" holds the
 * recipients' user ids, separated by commas.
 */
package com.facebook.share.model;

public final class GameRequestContent {

	public enum ActionType {
		/**
		 * Only SEND is defined here, while the SDK also offers ASKFOR and TURN.
		 */
		SEND
	}

	private final String message;
	private final String title;
	private final String to;
	private final String data;
	private final ActionType actionType;
	private final String objectId;

	private GameRequestContent(Builder builder) {
		this.message = builder.message;
		this.title = builder.title;
		this.to = builder.to;
		this.data = builder.data;
		this.actionType = builder.actionType;
		this.objectId = builder.objectId;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getTo() {
		return to;
	}

	public String getData() {
		return data;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getObjectId() {
		return objectId;
	}

	public static class Builder {

		private String message;
		private String title;
		private String to;
		private String data;
		private ActionType actionType;
		private String objectId;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
