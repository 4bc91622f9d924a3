/*
 * Fetches a login from the server and stores its tokens. After a GSManager validity check with the
 * IAB option, GemStoreApi.getLogin is called and the JSON reply is parsed, requiring "return" to
 * be 1. accessToken and uniqueKey are read from the row found under "getLogin", saved through
 * SessionPrefs and delivered inside a GSGetLogInInfo with TASK_COMPLETED. execute and fetchLogin
 * follow the same steps.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSGetLogInInfo;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginTask extends ApiTask {
	
	public LoginTask(Context context, int taskId) {
		super(context, taskId);
	}
	
	private void fetchLogin() {
		
		GSManager manager = GSManager.getInstance();
		
		// Validity is checked with the in-app billing option, and any non-zero return code is
		// passed straight to the caller.
		GSResponse validResp = manager.isValid(context, GSManager.VALID_OPTION_IAB);
		if(validResp.returnCode != 0) {
			deliverResponse(validResp);
			return;
		}
		
		GSResponse apiResp = GemStoreApi.getLogin(context);
		if(apiResp.returnCode != 0) {
			deliverResponse(apiResp);
			return;
		}
		
		String content = (String) apiResp.value;
		
		try {
            JSONObject jsonData = new JSONObject(content);
            // "return" is a string that must parse to 1. Any other number is delivered as the
            // return code together with the server's message.
            int retValue = Integer.parseInt(jsonData.getString("return"));
            String msgValue = jsonData.getString("message");
            if(retValue != 1) {
                deliverResponse(new GSResponse(retValue, msgValue, null));
                return;
            }

            String api = "getLogin";

            // findResultRow locates the row stored under the "getLogin" key.
            JSONObject jsonResult = findResultRow(jsonData, api);

            String accessToken = jsonResult.getString("accessToken");
            String uniqueKey = jsonResult.getString("uniqueKey");

            // Both values are saved before the response is delivered. A missing key throws
            // earlier, so neither value is saved in that case.
            SessionPrefs.saveAccessToken(context, accessToken);
            SessionPrefs.saveUniqueKey(context, uniqueKey);
						
            GSGetLogInInfo info = new GSGetLogInInfo();
            info.setAccessToken(accessToken);
            info.setUniqueKey(uniqueKey);

            deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", info));
		} catch(JSONException e) {
			// Malformed JSON and any other exception both end as HTTP_CONNECTION_FAILED with the
			// same message, so a parse error looks like a connection failure to the caller.
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
		} catch(Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
		}
	}

	/**
	 * Unlike InstallTask and UserAgreementTask, this execute does not call notifyStarted.
	 */
	@Override
	public final void execute() {
		
		GSManager manager = GSManager.getInstance();
		
		GSResponse validResp = manager.isValid(context, GSManager.VALID_OPTION_IAB);
		if(validResp.returnCode != 0) {
			deliverResponse(validResp);
			return;
		}
		
		GSResponse apiResp = GemStoreApi.getLogin(context);
		if(apiResp.returnCode != 0) {
			deliverResponse(apiResp);
			return;
		}
		
		String content = (String) apiResp.value;
		
        try {
            JSONObject jsonData = new JSONObject(content);
            int retValue = Integer.parseInt(jsonData.getString("return"));
            String msgValue = jsonData.getString("message");
            if(retValue != 1) {
                deliverResponse(new GSResponse(retValue, msgValue, null));
                return;
            }

            String api = "getLogin";
            JSONObject jsonResult = findResultRow(jsonData, api);

            // These getString calls throw JSONException if either key is missing from the row.
            String accessToken = jsonResult.getString("accessToken");
            String uniqueKey = jsonResult.getString("uniqueKey");

            SessionPrefs.saveAccessToken(context, accessToken);
            SessionPrefs.saveUniqueKey(context, uniqueKey);

            GSGetLogInInfo info = new GSGetLogInInfo();
            info.setAccessToken(accessToken);
            info.setUniqueKey(uniqueKey);

            // The GSGetLogInInfo is carried as the response value.
            deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", info));
        } catch(JSONException e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
        } catch(Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
        }
	}
	
}
