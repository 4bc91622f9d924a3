package util.billing;

/**
 * Represents the result of an in-app billing operation. A result is composed of
 * a response code (an integer) and possibly a message (String). You can get
 * those by calling {@link #getResponse()} and {@link #getMessage()},
 * respectively. You can also inquire whether a result is a success or a failure
 * by calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or whitespace-only message is replaced by the description of the response
        // code.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            // A given message keeps the code's description as a suffix, for example "timeout
            // (response: <description>)".
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    
    /// <summary>
    //レスポンスコード
    /// </summary>
    /// <returns>The response.</returns>
    public int getResponse() {
    	return mResponse; 
    }

    /// <summary>
    //  結果
    /// </summary>
    /// <returns>The message.</returns>
    public String getMessage() {
    	return mMessage; 
    }

    /// <summary>
    /// 結果判定：成功
    /// </summary>
    /// <returns><c>true</c> if this instance is success; otherwise, <c>false</c>.</returns>
    public boolean isSuccess() {
    	// Only BILLING_RESPONSE_RESULT_OK counts as success. Every other code, including unknown
    	// ones, is a failure.
    	return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /// <summary>
    /// 結果判定：失敗
    /// </summary>
    /// <returns><c>true</c> if this instance is failure; otherwise, <c>false</c>.</returns>
    public boolean isFailure() {
    	return !isSuccess();
    }

    /// <summary>
    /// 文字列に変換
    /// </summary>
    /// <returns>The string.</returns>
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
