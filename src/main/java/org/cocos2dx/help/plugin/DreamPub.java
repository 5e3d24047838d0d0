/*
 * Holds the plug-in instances and the activity as statics so code without an activity reference
 * can reach them. They are all null until of_init runs, and each call replaces them.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.common.util.PubGooglePay;

import org.cocos2dx.cpp.AppActivity;

/** The plug-ins of the running game, created from its onCreate. */
public class DreamPub {
	public static PubAdjust _adjust;
	public static PubGooglePay _pay;
	public static PubFacebook _facebook;
	public static PubGoogleLeaderboard _leaderboard;
	static Activity activity;

	public static void of_init(AppActivity ac) {
		activity = ac;
		_adjust = new PubAdjust();
		_pay = new PubGooglePay(ac);
		_facebook = new PubFacebook(ac);
		// The activity is passed twice: as the activity and as the listener that supplies
		// leaderboard ids and scores.
		_leaderboard = new PubGoogleLeaderboard(ac, ac);
	}

	/** The player paid: no more ads. */
	public static void of_noad_set() {
		// commit writes synchronously, so the flag is on disk when this returns.
		activity.getSharedPreferences("pub_config_1", Activity.MODE_PRIVATE).edit().putBoolean("noad", true).commit();
	}

	public static void of_toast(final Activity ac, final String message) {
		// Posted to the UI thread so the toast can be requested from any thread.
		ac.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ac, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
