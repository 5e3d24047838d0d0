// Stand-in for Google Play services (see README).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/** Connecting needs the account that only a test's own setSignedInAccount() sets. */
public class GoogleApiClient {
	static String signedInAccount;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** A test's own call: the account the player chose in the sign-in screen, or null. */
	public static void setSignedInAccount(String account) {
		signedInAccount = account;
	}

	final ConnectionCallbacks callbacks;
	final OnConnectionFailedListener failedListener;
	boolean connected;

	GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected) return;
			if (signedInAccount == null) {
				failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			} else {
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() { connected = false; }

	public boolean isConnected() { return connected; }

	public static final class Builder {
		final GoogleApiClient client;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			client = new GoogleApiClient(callbacks, failedListener);
		}

		/**
		 * Needs no addApi() here; Play services' build() throws when no API was added.
		 */
		public GoogleApiClient build() { return client; }
	}
}
