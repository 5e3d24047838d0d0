// Stand-in for the Facebook SDK (see README).
package com.facebook;

public final class FacebookRequestError {
	final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
