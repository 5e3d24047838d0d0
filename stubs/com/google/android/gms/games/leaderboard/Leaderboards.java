// Stand-in for Google Play services (see README).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the best score per leaderboard id, and each submission as "id=score". */
public class Leaderboards {
	public final Map<String, Long> best = new HashMap<String, Long>();
	public final List<String> submitted = new ArrayList<String>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient must be connected.");
		submitted.add(leaderboardId + "=" + score);
		// Higher always wins here; real boards may rank lower first.
		best.merge(leaderboardId, score, Math::max);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
	}
}
