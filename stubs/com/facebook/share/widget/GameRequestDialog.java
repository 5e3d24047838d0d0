// Stand-in for the Facebook SDK (see README).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/** The game-request dialog is a screen started for result, carrying the request's message. */
public class GameRequestDialog {
	final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	/** The stand-in reports no dialog result. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
	}

	public void show(GameRequestContent content) {
		activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST").putExtra("message", content.getMessage()), 0xface + 4);
	}

	public static final class Result {
	}
}
