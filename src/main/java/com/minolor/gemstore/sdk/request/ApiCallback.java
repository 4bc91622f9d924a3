package com.minolor.gemstore.sdk.request;

/**
 *
 * Api Callback interface
 *
 */
public interface ApiCallback
{
	/**
	 * Takes no arguments, so the response is not passed through here.
	 */
	public abstract void onComplete();
}
