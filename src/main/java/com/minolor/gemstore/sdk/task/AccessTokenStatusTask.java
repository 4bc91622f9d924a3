/*
 * Asks the server whether the stored access token is still valid and reports the answer through
 * the task listener. The manager's validity check runs first, then the validate API call; a
 * nonzero returnCode from either is forwarded unchanged. On success the JSON reply must carry a
 * top-level "return" of 1. The first row under "Sdk.isValidAccessToken" is then wrapped, with its
 * own return and message, in a token-status object.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSAccessTokenStatus;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccessToken 의 현재상태 를 요청한다.
 */
public final class AccessTokenStatusTask extends ApiTask
{
    public AccessTokenStatusTask(Context context, int taskId)
    {
        super(context, taskId);
    }

    private void checkAccessTokenStatus()
    {
        GSResponse res = GSManager.getInstance().isValid(context,
                GSManager.VALID_OPTION_IAB);
        // A nonzero code from the precondition check ends the task before any network call is
        // made.
        if(res.returnCode != 0)
        {
            deliverResponse(res);
            return;
        }

        res = GemStoreApi.validateAccessToken(context);
        if (res.returnCode != 0)
        {
            deliverResponse(res);
        }
        else
        {
            int returnCode;
            String message;
            String data = (String)res.value;

            try
            {
                // 최초 Response의 결과를 파싱함
                JSONObject parsedData = new JSONObject(data);
                // "return" is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException, which the generic catch below reports as a connection
                // failure.
                returnCode = Integer.parseInt(parsedData.getString("return"));
                message = parsedData.getString("message");
                if (returnCode != 1)
                {
                    deliverResponse(new GSResponse(returnCode, message, null));
                }
                else
                {
                    JSONObject result;
                    {
                        // AccessToken 상태
                        result = findResultRow(parsedData, "isValidAccessToken");

                        // findResultRow gives null when no entry matches or its row array is
                        // empty; the getInt below then throws NullPointerException, which also
                        // ends as the connection-failure response.
                        GSAccessTokenStatus value = new GSAccessTokenStatus();
                        // The row's own "return" becomes the state code, separate from the outer
                        // code of 1 checked above.
                        value.setStateCode(result.getInt("return"));
                        value.setMessage(result.getString("message"));
                        message = "task completed";
                        deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, message, value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            }
            catch (Exception e) {
                e.printStackTrace();
                deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            }
        }
    }

    @Override
    public void execute()
    {
        //Token Status Check
        checkAccessTokenStatus();
    }
}
