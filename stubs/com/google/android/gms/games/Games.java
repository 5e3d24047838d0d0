// Stand-in for Google Play services (see README).
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Leaderboards Leaderboards = new Leaderboards();
}
