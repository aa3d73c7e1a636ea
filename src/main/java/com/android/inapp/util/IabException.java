package com.android.inapp.util;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an associated
 * IabResult (an error). To determine what went wrong, call getResult() which gives you the
 * IabResult that was involved in the exception.
 * google应用内消费时抛出的异常.当应用内消费出问题时会抛出一个相应的IabExceptio
 */
public class IabException extends Exception {
	private static final long serialVersionUID = -1096931938495649646L;
	/**
	 * Every constructor ends in the (IabResult, Exception) one, so mResult is always set and the
	 * message always comes from the result.
	 */
	IabResult mResult;
	
	public IabException(IabResult result){
		this(result,null);
	}
	public IabException(int response,String message){
		this(new IabResult(response,message));
	}
	
	public IabException(IabResult result,Exception cause){
		super(result.getMessage(),cause);
		mResult=result;
	}
	
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IabResult (error) that this exception signals. */
	public IabResult getResult() { return mResult; }
}
