/*
 * Generic result wrapper holding an int return code, a message, a result-code string and an
 * untyped payload object that callers must cast to the response class they expect.
 */
package com.minolor.gemcoincore.data;

public class GCResponse {

	protected int		returrnCode;
	protected String	returnMsg;
	protected String	resultCode;
	protected Object 	rspData;
	
	public GCResponse(int code, String message, Object data)
	{
		this.returrnCode 	= code;
		this.returnMsg		= message;
		this.rspData		= data;
		// Starts as an empty string rather than null, so it stays non-null until setResultCode is
		// given null.
		this.resultCode		= "";
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public int getReturrnCode() {
		return returrnCode;
	}

	public Object getRspData() {
		return rspData;
	}
	
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public void setReturrnCode(int returrnCode) {
		this.returrnCode = returrnCode;
	}

	public void setRspData(Object rspData) {
		this.rspData = rspData;
	}

	
}
