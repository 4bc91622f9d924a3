/*
 * Asks the server whether the current user owns this app and reports the answer through the task's
 * callback. execute runs once from top to bottom. It announces the start, runs GSManager's default
 * session check, fetches the app receipt and then parses the JSON reply. A failure at any step
 * delivers that step's response and returns. A successful parse ends in code 4001 or 4002.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppAuthCheckTask extends ApiTask {
    public AppAuthCheckTask(Context context, int callbackHashCode) {
        super(context, callbackHashCode);
    }

    @Override
    public final void execute() {
        notifyStarted();

        GSResponse validResponse = GSManager.getInstance().isValid(context);
        if(validResponse.returnCode != 0) {
            deliverResponse(validResponse);
            return;
        }

        GSResponse getAppReceiptApiResponse = GemStoreApi.getAppReceipt(context);
        if(getAppReceiptApiResponse.returnCode != 0) {

            deliverResponse(getAppReceiptApiResponse);
            return;
        }

        // The receipt call returns the raw JSON text. A server "return" of 1 means success. Any
        // other value becomes the result code and is passed on with the server's message.
        String strJSON = (String) getAppReceiptApiResponse.value;
        try {
            JSONObject jsonObject = new JSONObject(strJSON);

            int resultCode = Integer.parseInt(jsonObject.getString("return"));
            String resultMessage = jsonObject.getString("message");

            if(resultCode != 1) {

                deliverResponse(new GSResponse(resultCode, resultMessage, null));

            } else {

                JSONArray resultJson = jsonObject.getJSONArray("result");
                JSONObject returnObject = resultJson.getJSONObject(0);
                JSONObject getAppReceiptObject = returnObject.getJSONObject("Sdk.getAppReceipt");

                // the signature must be present, its value is not checked
                getAppReceiptObject.getString("signature");

                String row = getAppReceiptObject.getString("row");

                // The "row" value is a JSON array stored as a string, so it is parsed a second
                // time. For example, "row":"[{\"isPurchased\":\"Y\"}]" gives a first row with
                // isPurchased Y and code 4001. Any other value, such as "N", gives 4002.
                JSONArray rowArray = new JSONArray(row);
                JSONObject rowObject = rowArray.getJSONObject(0);

                if (rowObject.getString("isPurchased").equals("Y"))
                    deliverResponse(new GSResponse(4001, "user to app authenticated", null));
                else
                    deliverResponse(new GSResponse(4002, "user to app unauthenticated", null));
            }
        } catch (JSONException e) {
            // These cases end in this catch or the next one and are reported as code 2: a missing
            // key, an empty "result" or "row" array, or non-numeric "return" text.
            e.printStackTrace();
            deliverResponse(new GSResponse(2, "HTTP connection undefined error", null));
        } catch (Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(2, "HTTP connection undefined error", null));
        }
    }
}
