package com.common.util;

/** Told by GameHelper how each Google Play Games sign-in ended. */
public interface GameHelperListener {
	void onSignInFailed();
	/**
	 * Also called at once when beginUserInitiatedSignIn finds the client already connected.
	 */
	void onSignInSucceeded();
}
