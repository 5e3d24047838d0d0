/*
 * Connects a GoogleApiClient for Google Play Games sign-in and reports each outcome to a
 * GameHelperListener. setup must run before onStart, onStop or beginUserInitiatedSignIn, because
 * it builds the client those methods use. The host activity's start, stop and result events have
 * to be passed in. A connection that fails during a silent start only reports failure. One the
 * player started may open the client's resolution screen once, and that screen's answer comes back
 * through onActivityResult.
 */
package com.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/** Google Play Games sign-in: silent when the activity starts, with the sign-in screen when the player asks. */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code for the resolution screen; onActivityResult ignores results carrying any other
	 * code.
	 */
	static final int RC_RESOLVE = 9001;

	Activity mActivity;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;
	/**
	 * Set only by beginUserInitiatedSignIn and cleared on every connect or failure, so only the
	 * next failure after a player's request may show the resolution screen.
	 */
	boolean mUserInitiatedSignIn = false;

	/** Only the games client is used. */
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// The helper is both the connection and the failure listener, so every connect() ends in
		// onConnected or onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public void onStart(Activity act) {
		mActivity = act;
		// The activity is replaced first so a resolution screen opened later starts from the
		// activity currently in front.
		mGoogleApiClient.connect();
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		// Already connected: answer at once, because connect() on a connected client gives no new
		// callback to report through.
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	/** The sign-in screen's result: OK connects again, anything else fails the sign-in. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Results for other request codes are left alone so the activity can pass every result
		// here.
		if (requestCode != RC_RESOLVE)
			return;
		if (responseCode == Activity.RESULT_OK)
			mGoogleApiClient.connect();
		else
			mListener.onSignInFailed();
	}

	public void onConnected(Bundle connectionHint) {
		// Clears the player's request so a later silent reconnect that fails does not open the
		// resolution screen.
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}

	public void onConnectionFailed(ConnectionResult result) {
		// The flag is read before it is cleared. After the screen returns OK, onActivityResult
		// calls connect() again with the flag already false, so a second failure reports
		// onSignInFailed instead of reopening the screen.
		boolean resolve = mUserInitiatedSignIn && result.hasResolution();
		mUserInitiatedSignIn = false;
		if (resolve) {
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		// Reached for silent failures, failures without a resolution, and resolution intents that
		// could not be sent.
		mListener.onSignInFailed();
	}
}
