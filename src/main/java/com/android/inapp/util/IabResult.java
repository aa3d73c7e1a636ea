package com.android.inapp.util;

/**
 * The result of an in-app billing operation: the billing response code (0 is success) and a
 * message that describes it.
 * google应用内消费操作的结果
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() { return mMessage; }
	/**
	 * Only code 0 counts as success; every other code, 3 included, is a failure.
	 */
	public boolean isSuccess() { return mResponse == 0; }
}
