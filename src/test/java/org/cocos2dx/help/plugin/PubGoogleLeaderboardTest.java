/*
 * Exercises PubGoogleLeaderboard in Robolectric against the Play services stubs: before each test
 * a score of 120 is saved under leaderboard_id_1, the game activity is launched and the plugin
 * instance is taken from DreamPub. Sign-in is played out by setting the stub client's account and
 * then answering the SIGN_IN screen the plugin started, after which the stub Leaderboards records
 * show what was submitted.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.PluginTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PubGoogleLeaderboardTest extends PluginTest {
	ActivityController<AppActivity> game;
	PubGoogleLeaderboard leaderboard;

	@Before
	public void launchWithSavedScore() {
		// Saved before launch so that this 120 is among the scores sent once sign-in succeeds.
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("leaderboard_id_1", 120).commit();
		game = launch();
		leaderboard = DreamPub._leaderboard;
	}

	/** The player asked for something that needs sign-in; the sign-in screen answers. */
	void signInScreen(String account, int resultCode) {
		idle();
		GoogleApiClient.setSignedInAccount(account);
		answer(game.get(), "com.google.android.gms.games.SIGN_IN", resultCode, null);
	}

	@Test
	public void submitWhileSignedOutSignsInSubmitsSavedScoresThenThatScoreOnce() {
		leaderboard.of_submit(0, 500L);
		signInScreen("player@example.com", Activity.RESULT_OK);
		assertTrue(leaderboard.of_is_signed());
		// Saved scores go first, one per id, with leaderboard_id_2 sent as 0 since nothing was
		// saved for it; then the 500 asked for follows, once.
		assertEquals("[leaderboard_id_1=120, leaderboard_id_2=0, leaderboard_id_1=500]", Games.Leaderboards.submitted.toString());
		// The stub keeps the larger score per id: max(120, 500) = 500.
		assertEquals(500L, (long) Games.Leaderboards.best.get("leaderboard_id_1"));
	}

	@Test
	public void cancelledSigninCountsAndSubmitsNothing() {
		leaderboard.of_submit(0, 500L);
		signInScreen(null, Activity.RESULT_CANCELED);
		assertEquals(2, leaderboard.ggs_signin_count); // the silent sign-in at start, then this one
		assertTrue(Games.Leaderboards.submitted.isEmpty());
	}

	@Test
	public void submitWithoutLoginDropsScoreWhenSignedOut() {
		leaderboard.of_submit_without_login(0, 500L);
		leaderboard.of_submit_without_signin(0, 500L);
		idle();
		assertTrue(Games.Leaderboards.submitted.isEmpty());
	}

	@Test
	public void showSignsInThenOpensAllBoardsOrTheOnlyOne() {
		leaderboard.of_show();
		signInScreen("player@example.com", Activity.RESULT_OK);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(game.get()).getNextStartedActivity().getAction());
		// With one id in the list, show opens that board instead of the list of all boards.
		leaderboard.id_list = new ArrayList<String>(Arrays.asList("leaderboard_id_2"));
		leaderboard.of_show();
		idle();
		assertEquals("leaderboard_id_2", shadowOf(game.get()).getNextStartedActivity().getStringExtra("leaderboard_id"));
		// Stopping the activity signs the player out.
		game.pause().stop();
		assertFalse(leaderboard.of_is_signed());
	}

	@Test
	public void internetNeedsAConnectedNetwork() {
		assertTrue(PubGoogleLeaderboard.isConnectedToInternet(app));
		// With no active network the check is false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(PubGoogleLeaderboard.isConnectedToInternet(app));
	}
}
