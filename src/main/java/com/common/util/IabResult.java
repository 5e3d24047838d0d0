package com.common.util;

/** The outcome of a billing operation: the store's response code (or IabHelper's) and a message. */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() { return mMessage; }
	/**
	 * Any code other than 0 is a failure, including this helper's negative codes.
	 */
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage + " (response: " + mResponse + ")"; }
}
