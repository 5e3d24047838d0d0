// Stand-in for the Facebook SDK (see README).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import java.util.Collection;

/** Login is a screen started for result; OK with the user's data makes the current access token. */
public class LoginManager {
	static final int REQUEST_CODE = 0xface;
	static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() { return instance; }

	/** A test's own call: what the login screen answers once the user signed in. */
	public static Intent loginResult(String userId, String token, String pictureUrl) {
		if (pictureUrl != null) GraphRequest.pictures.put(userId, pictureUrl);
		return new Intent().putExtra("user_id", userId).putExtra("access_token", token);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_CANCELED) {
				callback.onCancel();
			} else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
				callback.onError(new FacebookException("Login failed"));
			} else {
				AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
						System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	/**
	 * The permissions are ignored here; the real SDK asks the user to grant them.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
