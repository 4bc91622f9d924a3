/*
 * Logs the current user out. After a user-level session check it asks the server to unregister.
 * Only when the server answers with a "return" of 1 does it clear the stored session preferences
 * and reset the logged-in user in GSManager. A failure at any earlier step delivers its response
 * and leaves local session state as it was.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogoutTask extends ApiTask {
    public LogoutTask(Context context, int taskId) {
        super(context, taskId);
    }

    @Override
    public final void execute() {
        notifyStarted();

        // check session
        GSManager manager = GSManager.getInstance();
        GSResponse validResponse = manager.isValid(context, GSManager.VALID_OPTION_USER);
        if(validResponse.returnCode != 0) {
            deliverResponse(validResponse);
            return;
        }

        GSResponse apiResponse = GemStoreApi.unregister(context);

        if(apiResponse.returnCode != 0) {
            deliverResponse(apiResponse);
            return;
        }

        // parse result
        String strJSON = (String) apiResponse.value;
        try {
            JSONObject jsonObject = new JSONObject(strJSON);

            int resultCode = Integer.parseInt(jsonObject.getString("return"));
            String resultMessage = jsonObject.getString("message");

            if(resultCode != 1) {
                deliverResponse(new GSResponse(resultCode, resultMessage, null));
                return;
            }

            // Local state is cleared only after the server has confirmed, so a refused or failed
            // unregister leaves the stored session in place. An exception thrown here is caught
            // below and reported as a connection failure instead of completion.
            SessionPrefs.clearAll(context);
            manager.initLoginUser();
        } catch (JSONException e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
        }

        deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", null));
    }
}
