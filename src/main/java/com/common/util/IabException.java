package com.common.util;

/** A billing operation that failed, with its result. */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(int response, String message) {
		super(message);
		// The result carries the same response code and message as the exception.
		mResult = new IabResult(response, message);
	}

	public IabResult getResult() { return mResult; }
}
