/*
 * Sends one HTTP POST with optional URL-encoded form parameters from an AsyncTask background
 * thread, keeps the body and its parsed JSONObject, and reports to an optional OnCompleteHandler
 * on the UI thread. Callers set the URL and parameters through the constructors and addParameter,
 * then execute the task. doInBackground calls repeat, which calls itself again on I/O errors until
 * its attempt limit. onPostExecute then passes the parsed JSON to the handler, and the getJSON
 * helpers read typed values from it afterwards.
 */
package com.telrevel.vikingwars.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
/**
 * Posts form parameters to a URL in the background, parses the response as JSON
 * and retries on I/O errors.
 */
public class GemsServerApi extends AsyncTask<Void, Void, Void>{
	public final static String TAG = GemsServerApi.class.getCanonicalName();
	
	private List<NameValuePair> parameterList;
	private JSONObject responseJSON;
	private String response;
	private String url;
	/**
	 * True only after a 200 response whose body parsed as a JSON object; every constructor starts
	 * it at false, and exhausted retries set it back to false.
	 */
	private Boolean result;
	
	/**
	 * Values are in seconds and are multiplied by 1000 in repeat, giving 3000 ms limits;
	 * MAX_CONNECTION_TIMEOUT also caps the number of attempts there.
	 */
	public final static int MAX_CONNECTION_TIMEOUT = 3;
	public final static int MAX_SO_TIMEOUT = 3;
	public final static int MAX_RETRY = 3;
	
	public static final int PARAMETER_AS_STRING = 0;
	public static final int PARAMETER_AS_IMAGEPATH = 1;
	
	/**
	 * Counts calls to repeat across its recursive retries and is never reset, so one instance gets
	 * one run's worth of attempts.
	 */
	private int retryCount = 0;
	
	public interface OnCompleteHandler{
		public void onComplete(GemsServerApi serverApi, JSONObject json);
	}
	
	private OnCompleteHandler onCompleteHandler;
	
	public GemsServerApi(){
		this(null, null, null);
	}
	
	public GemsServerApi(String inURL){
		this(inURL, null, null);
	}
	
	public GemsServerApi(String inURL, OnCompleteHandler inOnCompleteHandler){
		this(inURL, null, inOnCompleteHandler);
	}
		
	public GemsServerApi(String inURL, List<NameValuePair> inParameterList, OnCompleteHandler inOnCompleteHandler){
		Log.d(TAG, "URL : " + inURL);
		setUrl(inURL);
		setParameterList(inParameterList);
		setOnCompleteHandler(inOnCompleteHandler);
		setResponse(null);
		setResult(false);
	}
	
	/**
	 * retryCount is raised before each attempt, so with the cap of 3, calls one to three send a
	 * request and a fourth call only records failure: an IOException on every attempt gives three
	 * requests. Only IOException leads to a retry; other exceptions end the run. Each attempt
	 * builds its own DefaultHttpClient and shuts its connection manager in finally, which for a
	 * retried attempt happens after the nested retries return.
	 */
	protected void repeat(){
		retryCount++;
		if(retryCount > MAX_CONNECTION_TIMEOUT){
			setResult(false);
			Log.e(TAG, "maximum retry count exceed.");
		}
		else{
			HttpResponse httpResponse;
			int statusCode;
			Log.i(TAG, "REPEAT #" + retryCount);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(ClientPNames.COOKIE_POLICY,
					CookiePolicy.RFC_2109);
			HttpConnectionParams.setConnectionTimeout(httpParams, MAX_CONNECTION_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, MAX_SO_TIMEOUT * 1000);

			HttpPost hp = new HttpPost(getUrl());
			
			try {
				if(parameterList != null){
					hp.setEntity(new UrlEncodedFormEntity(parameterList, "UTF-8"));
				}
				httpResponse = httpClient.execute(hp);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					response = inputStreamToString(httpResponse.getEntity().getContent());
					// readLine drops line breaks, so the body arrives as one line; text that is
					// not a JSON object goes to the JSONException handler and result is not set to
					// true.
					responseJSON = new JSONObject(response);
					setResult(true);
				} else {
					setResult(false);
					Log.d(TAG, "Error : " + statusCode);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				repeat();
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e(TAG, "JSON Exception - response: " + response);
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		repeat();
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute() called");
		super.onPreExecute();
	}

	/**
	 * Runs on the UI thread after doInBackground; responseJSON is null when no attempt succeeded,
	 * and an exception thrown by the handler is caught so the task still finishes.
	 */
	@Override
	protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute() called");
		try {
			if(onCompleteHandler != null){
				onCompleteHandler.onComplete(this, responseJSON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
	
	private String inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Return full string
		return total.toString();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<NameValuePair> parameterList) {
		this.parameterList = parameterList;
	}

	public void addParameter(String inName, String inValue){
		addParameter(inName, inValue, PARAMETER_AS_STRING);
	}

	public void addParameter(String inName, int inValue){
		addParameter(inName, String.valueOf(inValue), PARAMETER_AS_STRING);
	}

	public void addParameter(String inName, Bitmap bitmap){
		
		addParameter(inName, CommonUtils.imageToBase64(bitmap));
	}
	
	public void addParameter(String inName, byte[] bytes){
		
		addParameter(inName, CommonUtils.bytesToBase64(bytes));
	}
	
	/**
	 * The list is created on first use. With PARAMETER_AS_IMAGEPATH, name photo and path
	 * /sdcard/a.png first add photo_filename=a.png, then photo holding CommonUtils.imageToBase64
	 * of that path; repeated names become separate entries.
	 */
	public void addParameter(String inName, String inValue, int inType){
		if(parameterList == null){
			setParameterList(new ArrayList<NameValuePair>());
		}
		if(inType == PARAMETER_AS_IMAGEPATH){
			parameterList.add(new BasicNameValuePair(inName+"_filename", new File(inValue).getName()));
			inValue = CommonUtils.imageToBase64(inValue);
		}
			
		BasicNameValuePair nameValuePair = new BasicNameValuePair(inName, inValue);
		parameterList.add(nameValuePair);
	}
	
	public String getParameterString(){
		return parameterList.toString();
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public JSONObject getResponseJSON() {
		return responseJSON;
	}

	public void setResponseJSON(JSONObject responseJSON) {
		this.responseJSON = responseJSON;
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public OnCompleteHandler getOnCompleteHandler() {
		return onCompleteHandler;
	}

	public void setOnCompleteHandler(OnCompleteHandler onCompleteHandler) {
		this.onCompleteHandler = onCompleteHandler;
	}
	
	public String getJSONString(String key){
		return getJSONString(key, null);
	}
	/**
	 * Returns null when no JSON was parsed, even if a default is given; otherwise the default is
	 * returned only when getString throws, as for a missing key.
	 */
	public String getJSONString(String key, String defaultValue){
		String result = null;
		
		if(responseJSON == null){
			result = null;
		}
		else{
			result = defaultValue;
			
			try {
				result = responseJSON.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;	
	}
	
	/**
	 * Only the exact text true counts; a missing key or no response gives false.
	 */
	public Boolean getJSONBoolean(String key){
		return "true".equals(getJSONString(key));
	}
	
	/**
	 * -9999 marks failure: no response, a missing key or non-integer text makes parseInt throw and
	 * leaves it unchanged.
	 */
	public int getJSONInteger(String key){
		int result = -9999;
		try{
				result = Integer.parseInt(getJSONString(key));
		}catch(Exception e){
			
		}
		
		return result;
	}
	
	
}
