// Stand-in for the Facebook SDK (see README).
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/** Hands an activity result to the callback registered for its request code. */
public class CallbackManager {
	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	final SparseArray<Callback> callbacks = new SparseArray<Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback != null) callback.onActivityResult(resultCode, data);
		return callback != null;
	}

	public static class Factory {
		public static CallbackManager create() { return new CallbackManager(); }
	}
}
