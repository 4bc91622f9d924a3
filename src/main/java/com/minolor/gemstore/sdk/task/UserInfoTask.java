/*
 * Loads the logged-in user's profile. After a user-level session check it calls the member-profile
 * API and takes the first returned row. From that row it fills a GSUserInformation with the image
 * path and nickname, and it adds the unique key kept in the local session preferences. The filled
 * object is delivered with TASK_COMPLETED. A failed check, API call or server answer delivers that
 * response instead.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.data.GSUserInformation;
import com.minolor.gemstore.sdk.session.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoTask extends ApiTask {
    public UserInfoTask(Context context, int taskId) {
        super(context, taskId);
    }

    @Override
    public final void execute() {
        notifyStarted();

        // check session
        GSResponse validResponse = GSManager.getInstance().isValid(context, GSManager.VALID_OPTION_USER);
        if(validResponse.returnCode != 0) {
            deliverResponse(validResponse);
            return;
        }

        // Created before the API call, but delivered only when every step below succeeds, so the
        // callback never receives a partial profile.
        GSUserInformation userInformation = new GSUserInformation();

        GSResponse getMemberProfileApiResponse = GemStoreApi.getMemberProfile(context);
        if(getMemberProfileApiResponse.returnCode != 0) {

            deliverResponse(getMemberProfileApiResponse);
            return;
        }

        // parse result
        String strJSON = (String) getMemberProfileApiResponse.value;
        try {
            JSONObject jsonObject = new JSONObject(strJSON);
            int resultCode = Integer.parseInt(jsonObject.getString("return"));
            String resultMessage = jsonObject.getString("message");

            // A "return" other than 1 is passed to the caller as the result code, together with
            // the server's message.
            if(resultCode != 1) {
                deliverResponse(new GSResponse(resultCode, resultMessage, null));
                return;
            }

             JSONArray resultJson = jsonObject.getJSONArray("result");

            JSONObject returnObject = resultJson.getJSONObject(0);
            JSONObject getMemberInfoObject = returnObject.getJSONObject("Sdk.getMemberProfile");

            JSONArray itemArray = getMemberInfoObject.getJSONArray("row");

            JSONObject rowObject = itemArray.getJSONObject(0);
            // The server's nickName becomes id, and uniqueKey comes from the stored session rather
            // than from this reply. An empty "row" array or a missing key is reported as a
            // connection failure.
            userInformation.profileImageUrl = rowObject.getString("imagePath");
            userInformation.id = rowObject.getString("nickName");
            userInformation.uniqueKey = SessionPrefs.getUniqueKey(context);
        } catch (JSONException e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
        }

        deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", userInformation));
    }
}
