/*
 * Signs the user in through the store app's own login screen and reports the outcome
 * asynchronously. execute checks login validity and answers LOGIN_ALREADY at once when SdkHelper
 * already holds a login. Otherwise it registers a LoginReceiver for three broadcast actions and
 * launches the store's login activity with this app's package name, server URL and SDK app
 * version. The reply comes back as a broadcast that the receiver forwards to handleBroadcast,
 * which saves session values, delivers a response and unregisters the receiver. Registration comes
 * before startActivity so an early reply is not lost, and a failed launch undoes it.
 */
package com.minolor.gemstore.sdk.task;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.api.HttpTransport;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SdkHelper;
import com.minolor.gemstore.sdk.session.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public final class GemStoreLoginTask extends ApiTask {
	/**
	 * These action names must match the ones the store app broadcasts; they feed both the
	 * IntentFilter in execute and the comparisons in handleBroadcast.
	 */
	private static String ACTION_LOGIN_SUCCESS = "com.minolor.gemstore.action.LOGIN_SUCCESS";
	private static String ACTION_LOGIN_FAILED  = "com.minolor.gemstore.action.LOGIN_FAILED";
	private static String ACTION_LOGIN_ALREADY = "com.minolor.gemstore.action.LOGIN_ALREADY";
	/**
	 * Created once per task and shared by execute and handleBroadcast; it is registered only on
	 * the launch path and unregistered after the first handled broadcast or when the launch
	 * throws.
	 */
	private LoginReceiver receiver;

	public GemStoreLoginTask(Context ctx, int taskId) {
		super(ctx, taskId);

		this.receiver = new LoginReceiver(this);
	}

	private void checkLoginStatus() {
		GSResponse response = GemStoreApi.getLogin(context);
		if (response.returnCode != 0) {
			deliverResponse(response);
		} else {
			String resultText = (String) response.value;

			try {
				JSONObject rootObj = new JSONObject(resultText);
				int returnCode = Integer.parseInt(rootObj.getString("return"));
				String message = rootObj.getString("message");
				if (returnCode != 1) {
					deliverResponse(new GSResponse(returnCode, message, null));
					return;
				}

				JSONObject resultObj = findResultRow(rootObj, "getLogin");

				String accessToken = resultObj.getString("accessToken");
				SessionPrefs.saveAccessToken(context, accessToken);

				deliverResponse(new GSResponse(GSResponse.LOGIN_SUCCESS,
						"login success", null));

			} catch (JSONException e) {
				e.printStackTrace();
				deliverResponse(new GSResponse(GSResponse.LOGIN_FAILED,
						"login failed", null));
			} catch (Exception e) {
				e.printStackTrace();
				deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
						"HTTP connection undefined error", null));
			}
		}
	}

	@Override
	public final void execute() {
		notifyStarted();

		GSManager manager = GSManager.getInstance();

		GSResponse response = manager.isValid(context, GSManager.VALID_OPTION_LOGIN);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		// A non-empty stored login counts as already signed in, so on this path no receiver is
		// registered and no activity is started.
		if (!SdkHelper.getGemStoreLogin(context).isEmpty()) {
			deliverResponse(new GSResponse(GSResponse.LOGIN_ALREADY,
					"login already", null));
		} else {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_LOGIN_SUCCESS);
			intentFilter.addAction(ACTION_LOGIN_FAILED);
			intentFilter.addAction(ACTION_LOGIN_ALREADY);
			context.registerReceiver(receiver, intentFilter);

			try {
				Intent intent = new Intent();
				// The component names an activity in a separate store package; if that app is
				// missing, startActivity throws ActivityNotFoundException.
				intent.setComponent(new ComponentName(
						"com.minolor.gemstore",
						"com.minolor.gemstore.sdk.LoginActivitySDK"));

				intent.putExtra("packageName", context.getPackageName());
				intent.putExtra("serverUrl", HttpTransport.getServerUrl());
				intent.putExtra("appVer", GemStoreApi.getAppVersion());

				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				// Unregistering here is needed because no broadcast will arrive to trigger the
				// unregister in handleBroadcast; any other launch exception is mapped to the same
				// ACTIVITY_IS_NOT_FOUND code.
				context.unregisterReceiver(receiver);
				deliverResponse(new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND,
						"activity is not found", null));
			} catch (Exception e) {
				e.printStackTrace();
				context.unregisterReceiver(receiver);
				deliverResponse(new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND,
						"activity is not found", null));
			}
		}
	}

	/**
	 * Called by LoginReceiver for each matching broadcast; whichever action arrives, the receiver
	 * is unregistered at the end, so only the first broadcast per execute is handled.
	 */
	public final void handleBroadcast(Intent intent) {
		if (intent.getAction().equals(ACTION_LOGIN_SUCCESS)) {
			// On success the store app supplies the token and unique key as extras, and both are
			// persisted before the caller is told.
			String accessToken = intent.getStringExtra("accessToken");
			String uniqueKey   = intent.getStringExtra("uniqueKey");

			SessionPrefs.saveAccessToken(context, accessToken);
			SessionPrefs.saveUniqueKey(context, uniqueKey);

			deliverResponse(new GSResponse(GSResponse.LOGIN_SUCCESS,
					"login success", null));

		} else if (intent.getAction().equals(ACTION_LOGIN_FAILED)) {
			deliverResponse(new GSResponse(GSResponse.LOGIN_FAILED,
					"login failed", null));

		} else if (intent.getAction().equals(ACTION_LOGIN_ALREADY)) {
			// LOGIN_ALREADY is delivered before the token refresh below, so the caller can receive
			// a second response for the same task: LOGIN_SUCCESS, a server code or an error code.
			deliverResponse(new GSResponse(GSResponse.LOGIN_ALREADY,
					"login already", null));

			// 로그인 정보 가져오기
			GSResponse response = GemStoreApi.getLogin(context);
			if (response.returnCode != 0) {
				deliverResponse(response);
			} else {
				String resultText = (String) response.value;

				try {
					JSONObject rootObj = new JSONObject(resultText);
					int returnCode = Integer.parseInt(rootObj.getString("return"));
					String message = rootObj.getString("message");
					if (returnCode != 1) {
						deliverResponse(new GSResponse(returnCode, message, null));
					} else {
						JSONObject resultObj = findResultRow(rootObj, "getLogin");

						String accessToken = resultObj.getString("accessToken");
						SessionPrefs.saveAccessToken(context, accessToken);

						deliverResponse(new GSResponse(GSResponse.LOGIN_SUCCESS,
								"login success", null));
					}

				} catch (JSONException e) {
					// A malformed or incomplete reply maps to LOGIN_FAILED, while any other
					// exception, including a non-numeric return field, maps to
					// HTTP_CONNECTION_FAILED.
					e.printStackTrace();
					deliverResponse(new GSResponse(GSResponse.LOGIN_FAILED,
							"login failed", null));
				} catch (Exception e) {
					e.printStackTrace();
					deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
							"HTTP connection undefined error", null));
				}
			}
		}

		// 수신자 등록 해제
		context.unregisterReceiver(receiver);
	}
}
