// Stand-in for the Facebook SDK (see README).
package com.facebook;

public final class AccessToken {
	static AccessToken currentAccessToken;
	final String token, userId;
	final long expiresAtMillis;

	public AccessToken(String token, String userId, long expiresAtMillis) {
		this.token = token;
		this.userId = userId;
		this.expiresAtMillis = expiresAtMillis;
	}

	public static AccessToken getCurrentAccessToken() { return currentAccessToken; }

	public static void setCurrentAccessToken(AccessToken accessToken) { currentAccessToken = accessToken; }

	/** Nothing to refresh against here: the current token stays as it is. */
	public static void refreshCurrentAccessTokenAsync() {
	}

	public String getToken() { return token; }

	public String getUserId() { return userId; }

	public boolean isExpired() { return System.currentTimeMillis() >= expiresAtMillis; }
}
