package com.minolor.gemstore.sdk.request;

import android.app.Activity;
import android.app.ProgressDialog;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.session.SdkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Builds one encrypted form POST, runs it on a background thread and gets the result back through
 * ResponseHandler on the thread that called request().
 */
public final class ApiClient
{
    private static int timeoutMillis = 30000;
    private static int maxRetries = 2;
    // Error set
    private static String connectionFailedMessage = "server connection failed";
    private static String tokenErrorMessage = "token error";

    public String serverUrl;              // Request url
    public String requestBody;
    public String requestName;            // Name of the request
    public HttpTask httpTask;         // http thread
    public ApiCallback callback;
    public ResponseHandler handler;        // message handler
    private String pendingData;
    public Activity activity = null;
    public ProgressDialog progressDialog = null;
    
    
    /**
     * URL-encodes the given string as UTF-8.
     */
    private static String urlEncode(String p_szSrc) throws UnsupportedEncodingException
    {
    	return URLEncoder.encode(p_szSrc, "UTF-8");
    }
    
    /**
     * URL-decodes the given string while keeping literal '%' and '+' characters.
     */
    private static String urlDecode(String p_szSrc) throws UnsupportedEncodingException
    {		
    	  StringBuffer buff = new StringBuffer();
    	  int l = p_szSrc.length();
    	  for(int i=0; i<l; i++)
    	    {
    	      char chr = p_szSrc.charAt(i);
    	      if(chr=='%')
    	        buff.append("<percentage>");
    	      else if(chr=='+')
    	        buff.append("<plus>");
    	      else
    	        buff.append(chr);
    	    }
    	  	
    	  String strResult = buff.toString();
    	  
    	  strResult = URLDecoder.decode(strResult, "UTF-8");
    	  
    	  strResult = strResult.replaceAll("<percentage>","%");
    	  strResult = strResult.replaceAll("<plus>","+");
    	  
    	  return strResult;
    }
    
    /**
     * @param p_szData : response message of API server
     * @return true if the server reports an expired login (-3); the login user is reset in that case
     */
    static boolean isLoginExpired(String p_szData) {
        boolean expired;
        try {
            // Input that is not JSON, has no "return" or has a non-integer "return" counts as not
            // expired.
            JSONObject objReturn = new JSONObject(p_szData);
            String szReturn = objReturn.getString("return");

            expired = Integer.parseInt(szReturn) == -3;
        } catch (Exception e){
            e.printStackTrace();
            expired = false;
        }
		
        // The login user is reset only when the code is exactly -3.
        if (expired)  
        {
            GSManager.getInstance().initLoginUser();

        }
        return expired;
    }

    /**
     *
     * @param activity : reference to activity which is request
     * @param url : url of api server
     * @param paketData : data to request
     * @param requestName : request name that made request
     * @param callback : response callback
     * @param maxTryCount : maximum number of attempts
     */
    public void request(Activity activity, String url, String paketData, String requestName, ApiCallback callback
                                                                                                    ,int maxTryCount)
    {
        this.serverUrl = url;
        this.requestName = requestName;
        this.activity = activity;

        // The payload is encrypted first and then URL-encoded, so the ciphertext travels as the
        // single form field "data".
        String szEncData = SdkHelper.camelliaEncode(activity, paketData);

        try {
            szEncData= URLEncoder.encode(szEncData, "UTF-8");
            requestBody = "data=" + szEncData;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.callback = callback;

        // The first attempt is try 1. HttpTask asks the handler for a new attempt until tryCount
        // reaches maxTryCount.
        httpTask = new HttpTask(this, 1, maxTryCount);
        // The Handler binds to the Looper of the calling thread, so request() must run on a Looper
        // thread. That is the main thread whenever a dialog is shown.
        handler = new ResponseHandler(this);

        // The dialog is shown only when an activity is given.
        if (this.activity != null)
        {
            progressDialog = ProgressDialog.show(this.activity, "", "Loading\u2026", true);
            // The dialog cannot be cancelled. ResponseHandler dismisses it on arg1 0 or 1 and
            // leaves it showing during retries.
            progressDialog.setCancelable(false);
        }

        // The handler and requestBody are set before the thread starts, so the task can read and
        // post to them.
        new Thread(httpTask).start();
    }
}
