/*
 * Hosts the game and hands each lifecycle step to the DreamPub plug-ins. Billing hears resume and
 * destroy, and the leaderboard hears start and stop. Purchase outcomes are left in two static
 * fields. Leaderboard ids and the scores saved under those ids are offered to the leaderboard
 * plug-in as lists.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.help.plugin.DreamPub;
import org.cocos2dx.help.plugin.PubGoogleLeaderboard;

/** The game's activity. The native game reads purchase results from is_buy_id and ii_buy_state. */
public class AppActivity extends Activity implements PubGoogleLeaderboard.LeaderListener {
	/**
	 * Static, so the values outlive a recreated activity; tests reset them before each case.
	 */
	public static String is_buy_id = "";
	public static int ii_buy_state = 0;	//1--成功  2--失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onStart and onResume, which use the DreamPub fields created here.
		DreamPub.of_init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DreamPub._leaderboard.OnStart();
	}

	@Override
	protected void onStop() {
		DreamPub._leaderboard.OnStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DreamPub._pay.onResume();
	}

	@Override
	protected void onDestroy() {
		DreamPub._pay.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing gets the first look; a result it claims is not passed to Facebook or the
		// leaderboard.
		if (DreamPub._pay.onActivityResult(requestCode, resultCode, data))
			return;
		DreamPub._facebook.onActivityResult(requestCode, resultCode, data);
		DreamPub._leaderboard.onActivityResult(requestCode, resultCode, data);
	}

	public static void buyItemOk(String id) {
		Log.d("AppActivity", "buyItemOk " + id);
		is_buy_id = id;
		ii_buy_state = 1;
	}

	public static void buyItemFail() {
		Log.d("AppActivity", "buyItemFail");
		// Only the state changes, so is_buy_id still names the last successful item.
		ii_buy_state = 2;
	}

	public ArrayList<String> of_get_ids_list() {
		// Built from the same resource as of_get_score_list, so the two lists match index by
		// index.
		return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.leaderboard_ids)));
	}

	/** The game's best score per leaderboard id, as cocos2d-x UserDefault saved it. */
	public ArrayList<Long> of_get_score_list() {
		SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		ArrayList<Long> scores = new ArrayList<Long>();
		for (String id : of_get_ids_list())
			scores.add((long) prefs.getInt(id, 0));
		return scores;
	}
}
