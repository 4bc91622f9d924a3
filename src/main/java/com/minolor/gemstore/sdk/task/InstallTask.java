/*
 * Looks up the store install URL from the server and opens it in a viewer. execute reports the
 * start, checks GSManager validity for the install option, calls GemStoreApi.getAppInstallUrl and
 * parses the reply. It takes urlType and url from result[0] → "Sdk.requestGemStoreInstallUrl" →
 * row[0]. Each failed step delivers its own response and stops. After openUrl runs, TASK_COMPLETED
 * is delivered.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallTask extends ApiTask {

    public InstallTask(Context context, int taskId) {
        super(context, taskId);
    }

    @Override
    public final void execute() {

        // Called before the checks, so the start is reported even when a check fails next.
        notifyStarted();

        GSManager manager = GSManager.getInstance();

        GSResponse validResp = manager.isValid(context, GSManager.VALID_OPTION_INSTALL);
        if(validResp.returnCode != 0) {
            deliverResponse(validResp);
            return;
        }

        GSResponse apiResp = GemStoreApi.getAppInstallUrl(context);
        if(apiResp.returnCode != 0) {
            deliverResponse(apiResp);
            return;
        }

        String content = (String) apiResp.value;
        String urlType;
        String url;

        try {
            JSONObject jsonData = new JSONObject(content);

            // "return" arrives as a string and must parse to 1. Text that is not a number throws
            // NumberFormatException, which the generic catch reports as HTTP_CONNECTION_FAILED.
            int retValue = Integer.parseInt(jsonData.getString("return"));
            String msgValue = jsonData.getString("message");
            if(retValue != 1) {
                deliverResponse(new GSResponse(retValue, msgValue, null));
                return;
            }

            String api = "Sdk.requestGemStoreInstallUrl";

            // Any missing level in this path throws JSONException, which is reported the same way
            // as a connection failure.
            JSONObject data = jsonData.getJSONArray("result").getJSONObject(0)
                    .getJSONObject(api).getJSONArray("row").getJSONObject(0);

            urlType = data.getString("urlType");
            url = data.getString("url");
        } catch(JSONException e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
        } catch(Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
        }

        openUrl(context, urlType, url);

        deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", null));
    }

    // Opens the url in a viewer, adding "http://" when it has no scheme.
    private static void openUrl(Context context, String urlType, String url) {

        if(urlType == null) {
            return;
        } else if (url.startsWith("http://") || url.startsWith("https://")){
        } else{
            url = "http://"+url;
        }

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
