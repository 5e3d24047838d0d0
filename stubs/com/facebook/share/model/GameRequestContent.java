// Stand-in for the Facebook SDK (see README).
package com.facebook.share.model;

public final class GameRequestContent {
	final String message;

	GameRequestContent(String message) {
		this.message = message;
	}

	public String getMessage() { return message; }

	public static class Builder {
		String message;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public GameRequestContent build() { return new GameRequestContent(message); }
	}
}
