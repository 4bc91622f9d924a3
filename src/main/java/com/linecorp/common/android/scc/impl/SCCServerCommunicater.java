package com.linecorp.common.android.scc.impl;

import com.linecorp.common.android.scc.httpclient.HttpClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the session's records to the SCC server: R (heartbeat), A (new account), P (play time) as
 * CSV lines, and the referrers as JSON.
 */
public class SCCServerCommunicater {

	public interface Listener {
		void onResultServer(InputStream data, int code, Exception e);
	}

	/**
	 * Used for both the connect and the read timeout, 15 seconds each.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private final HttpClient httpClient = new HttpClient();
	/**
	 * Must be set before any send, as post calls startsWith on it.
	 */
	private String serverIP;

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void send2R(String csv, String appId, HashMap<String, String> headers, Listener listener) {
		Map<String, String> param = new HashMap<String, String>();
		// Only heartbeat records carry appId, as a query parameter.
		param.put("appId", appId);
		post("/scc/r", param, csv, headers, listener);
	}

	public void send2A(String csv, HashMap<String, String> headers, Listener listener) {
		post("/scc/a", null, csv, headers, listener);
	}

	public void send2P(String csv, HashMap<String, String> headers, Listener listener) {
		post("/scc/p", null, csv, headers, listener);
	}

	public void sendInstallReferrer(JSONObject referrer, HashMap<String, String> headers, Listener listener) {
		post("/scc/referrer/install", null, referrer.toString(), headers, listener);
	}

	public void sendLaunchReferrer(JSONObject referrer, HashMap<String, String> headers, Listener listener) {
		post("/scc/referrer/launch", null, referrer.toString(), headers, listener);
	}

	private void post(String path, Map<String, String> param, String body, HashMap<String, String> headers, final Listener listener) {
		httpClient.send("POST", serverIP.startsWith("https"), serverIP + path, param, headers, body, new HttpClient.Response() {
			@Override
			public void onResponse(InputStream data, int resCode, Exception e) {
				listener.onResultServer(data, resCode, e);
			}
		}, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
	}
}
