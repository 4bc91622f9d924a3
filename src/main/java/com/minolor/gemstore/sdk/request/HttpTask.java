/*
 * Performs one POST attempt of an ApiClient request on a worker thread and reports the outcome to
 * the client's ResponseHandler through an android.os.Message. arg1 0 carries the response body as
 * a String, arg1 1 carries the failure text, and arg1 2 carries a map with the next tryCount and
 * the maxTryCount. For arg1 2 the handler starts a new HttpTask with those values, so each retry
 * is a new object and a new thread, not a loop here. The task reads serverUrl, requestBody,
 * activity and handler from the shared ApiClient, so ApiClient.request must set all of them before
 * starting the thread.
 */
package com.minolor.gemstore.sdk.request;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpTask implements Runnable
{	
    private ApiClient request;
	private int tryCount;
	private int maxTryCount;
	
	/**
	 * Defaults to the first of two attempts.
	 */
	private HttpTask(ApiClient request)
    {
		this.request = request;
        tryCount = 1;
        maxTryCount = 2;
    }



    public HttpTask(ApiClient request, int tryCount, int maxTryCount)
    {
        this.request = request;
        this.tryCount = tryCount;
        this.maxTryCount = maxTryCount;
    }
    
        
    @Override
    public final void run()
    {           
        Message msg = new Message();

        // Check network
        ConnectivityManager connectionManager = (ConnectivityManager) request.activity.getSystemService("connectivity");
        // Either of these lookups may return null on a device without that radio, so both are
        // null-checked below.
        NetworkInfo mobile = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // With neither Wi-Fi nor mobile connected, the task fails at once with arg1 1 and does not
        // retry, whatever the try count is.
        if ((wifi == null || !wifi.isConnected()) && (mobile == null || !mobile.isConnected()))
        {
            msg.arg1 = 1;
            msg.obj = "server connection failed";
            request.handler.sendMessage(msg);

            return;
        }

        // A fresh client is made on every attempt, so each exit from this point on must shut down
        // its connection manager.
        HttpClient httpclient = DeviceUtil.createHttpClient();


        // Set timeout
        HttpParams httpParameters = httpclient.getParams();
        // Both the connect timeout and the socket read timeout are 30000 ms, so one attempt can
        // block for up to about 60 seconds in total.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        // Set request url with method
        HttpPost httppost = new HttpPost(request.serverUrl);
        
        try
        {
        	// requestBody is "data=" followed by the encrypted, URL-encoded payload that
        	// ApiClient.request builds.
        	StringEntity formEntity = new StringEntity(request.requestBody, "UTF-8");

        	// Set content type to data
        	formEntity.setContentType("application/x-www-form-urlencoded");
        	httppost.setEntity(formEntity); 
        }
        catch (Exception e)
        {
        	e.printStackTrace();

        	// A failure while building the entity is final and is not retried (httpcore 4.4
        	// reports an unknown charset unchecked, so this one handler covers it).
        	msg.arg1 = 1;
        	msg.obj = "server connection failed";
        	this.request.handler.sendMessage(msg);
        	// Shutdown is needed here because this return sits outside the try whose finally block
        	// releases the client.
        	httpclient.getConnectionManager().shutdown();
        	return;
        }      

        try
        {
        	// Execute
        	HttpResponse response = httpclient.execute(httppost);

            // The whole body is read into a string here, before the connection manager is shut
            // down in finally.
            String szResult = EntityUtils.toString(response.getEntity());

            msg.arg1 = 0;
            msg.obj = szResult;
            this.request.handler.sendMessage(msg);
        }
        catch (ClientProtocolException e)
        {

            e.printStackTrace();

            // Try again or fail
            if (tryCount >= this.maxTryCount)
            {
                msg.arg1 = 1;
            	msg.obj = "server connection failed";
            	this.request.handler.sendMessage(msg);
            }
            else
            {
                // The counts travel in the message because the next attempt is built by the
                // handler, not by this task.
                HashMap<String, Integer> map = new HashMap<String, Integer>();
            	map.put("tryCount", this.tryCount + 1);
            	map.put("maxTryCount", this.maxTryCount);

            	// If server connection is failed do try again
            	msg.arg1 = 2;
            	msg.obj = map;
            	this.request.handler.sendMessage(msg);
            }
        }
        catch (IOException e)
        {
        	e.printStackTrace();
               
            // Try again or fail 
            if (tryCount >= this.maxTryCount)
            {
            	msg.arg1 = 1;
            	msg.obj = "server connection failed";
            	this.request.handler.sendMessage(msg);
            }
            else
            {
                HashMap<String, Integer> map = new HashMap<String, Integer>();
            	map.put("tryCount", this.tryCount + 1);
                map.put("maxTryCount", this.maxTryCount);

            	// Try again
            	msg.arg1 = 2;
            	msg.obj = map;
            	this.request.handler.sendMessage(msg);
            }
         }
    	catch (Exception e)
    	{
            e.printStackTrace();

            // IF Server Connection is failed, Try again or fail
            if (tryCount >= this.maxTryCount)
            {
                msg.arg1 = 1;
                msg.obj = "server connection failed";
                this.request.handler.sendMessage(msg);
            }
            else
            {
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("tryCount", this.tryCount + 1);
                map.put("maxTryCount", this.maxTryCount);

                // Try again
                msg.arg1 = 2;
                msg.obj = map;
                this.request.handler.sendMessage(msg);
            }
    	}
    	finally
    	{
    	    // This runs on success as well as failure, so a retried attempt never reuses this
    	    // client.
    	    httpclient.getConnectionManager().shutdown();
    	}
    }
}
