/*
 * Asks the store server for the version details registered for the running app's package and
 * returns them as a GSAppVersionInfo inside a GSResponse. execute first checks install validity
 * through GSManager, then calls GemStoreApi.getAppVersionInfo, parses the JSON text it returns and
 * reads the row that findResultRow picks out. Each path, success or failure, ends in exactly one
 * deliverResponse after notifyStarted. The first non-zero validity or transport code stops the
 * flow and is passed on unchanged.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSAppVersionInfo;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppVersionTask extends ApiTask {

	public AppVersionTask(Context ctx, int taskId) {
		super(ctx, taskId);
	}

	private void requestVersionInfo() {
		notifyStarted();

		GSManager manager = GSManager.getInstance();

		GSResponse response = manager.isValid(context, GSManager.VALID_OPTION_INSTALL);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String packageName = context.getPackageName();

		// HTTP API 호출
		response = GemStoreApi.getAppVersionInfo(context, packageName);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String resultText = (String) response.value;

		try {
			JSONObject rootObj = new JSONObject(resultText);
			int returnCode = Integer.parseInt(rootObj.getString("return"));
			String message = rootObj.getString("message");
			if (returnCode != 1) {
				deliverResponse(new GSResponse(returnCode, message, null));
				return;
			}

			JSONObject resultObj = findResultRow(rootObj, "getAppVersionInfo");

			GSAppVersionInfo info = new GSAppVersionInfo();
			info.setVersion(resultObj.getString("version"));
			info.setVersionName(resultObj.getString("versionName"));

			deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED,
					"task completed", info));

		} catch (JSONException e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		}
	}

	private void fetchVersionInfo() {
		// 현재 인스톨된 앱의 패키지 명
		String packageName = context.getPackageName();

		// HTTP API 호출
		GSResponse response = GemStoreApi.getAppVersionInfo(context, packageName);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String resultText = (String) response.value;

		try {
			JSONObject rootObj = new JSONObject(resultText);
			int returnCode = Integer.parseInt(rootObj.getString("return"));
			String message = rootObj.getString("message");
			if (returnCode != 1) {
				deliverResponse(new GSResponse(returnCode, message, null));
				return;
			}

			JSONObject resultObj = findResultRow(rootObj, "getAppVersionInfo");

			GSAppVersionInfo info = new GSAppVersionInfo();
			info.setVersion(resultObj.getString("version"));
			info.setVersionName(resultObj.getString("versionName"));

			deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED,
					"task completed", info));

		} catch (JSONException e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		}
	}

	/**
	 * Does all its work on the calling thread, because the validity check and the HTTP call both
	 * hand back their GSResponse directly; the caller learns the outcome only through
	 * deliverResponse.
	 */
	@Override
	public final void execute() {
		notifyStarted();

		GSManager manager = GSManager.getInstance();

		// A non-zero code from the install check goes to the caller as-is, so no network call is
		// made when validation fails.
		GSResponse response = manager.isValid(context, GSManager.VALID_OPTION_INSTALL);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String packageName = context.getPackageName();

		// HTTP API 호출
		response = GemStoreApi.getAppVersionInfo(context, packageName);
		// Transport success is 0; any other code from GemStoreApi is delivered unchanged before
		// any parsing.
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String resultText = (String) response.value;

		try {
			JSONObject rootObj = new JSONObject(resultText);
			// The server sends its status as a string field, so it is parsed to int; a non-numeric
			// value throws NumberFormatException, which lands in the generic catch below.
			int returnCode = Integer.parseInt(rootObj.getString("return"));
			String message = rootObj.getString("message");
			// Server-level success is 1, not 0 as at the transport layer; any other value, for
			// example 0 with an error text, becomes the response code, with the server's message
			// and a null value.
			if (returnCode != 1) {
				deliverResponse(new GSResponse(returnCode, message, null));
				return;
			}

			JSONObject resultObj = findResultRow(rootObj, "getAppVersionInfo");

			GSAppVersionInfo info = new GSAppVersionInfo();
			// Both keys are required; if either is missing, getString throws JSONException, so a
			// half-filled GSAppVersionInfo is never delivered.
			info.setVersion(resultObj.getString("version"));
			info.setVersionName(resultObj.getString("versionName"));

			deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED,
					"task completed", info));

		} catch (JSONException e) {
			// Malformed JSON and any other exception are both reported as HTTP_CONNECTION_FAILED
			// with a generic message, so callers cannot tell a bad reply from a network fault by
			// the code alone.
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		}
	}
}
