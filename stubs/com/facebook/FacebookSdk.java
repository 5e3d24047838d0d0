// Stand-in for the Facebook SDK (see README).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	/** The stand-in needs no set-up. */
	public static void sdkInitialize(Context context) {
	}
}
