// Stand-in for Google Play services (see README).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** A failed connection; SIGN_IN_REQUIRED resolves through the sign-in screen, started for result. */
public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() { return errorCode == SIGN_IN_REQUIRED; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent("com.google.android.gms.games.SIGN_IN"), requestCode);
	}
}
