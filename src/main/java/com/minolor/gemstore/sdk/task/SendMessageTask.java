/*
 * Sends a message to a recipient through the server API. The caller first runs prepare or
 * prepareTyped, which store the recipient, set the message code and build the body. It then runs
 * execute, which makes the call and maps the JSON reply to a result. Unlike the other tasks here,
 * execute neither announces the start nor checks the session.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;
import android.util.Base64;

import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendMessageTask extends ApiTask {
	private String recipient;
	private String encodedBody;
	/**
	 * Used unchanged when prepare builds the message. prepareTyped overwrites it in both of its
	 * cases.
	 */
	private String messageCode = "CMTY_0030";

	public SendMessageTask(Context context, int taskId) {
		super(context, taskId);
	}

	@Override
	public final void execute() {
		sendMessage();
	}
	
	private void sendMessage() {
		// recipient, encodedBody and messageCode all come from the most recent prepare or
		// prepareTyped call on this task.
		GSResponse sendMessageApiResponse = GemStoreApi.sendMessage(context, recipient, encodedBody, messageCode);
        if(sendMessageApiResponse.returnCode != 0) {
            deliverResponse(sendMessageApiResponse);
            return;
        }
        
        String apiResult = (String) sendMessageApiResponse.value;
        try {
			JSONObject jsonObject = new JSONObject(apiResult);
			
			int resultCode = Integer.parseInt(jsonObject.getString("return"));
			String resultMessage = jsonObject.getString("message");
	
			// A "return" other than 1 is passed on as the result code with the server's message.
			if(resultCode != 1) {
                deliverResponse(new GSResponse(resultCode, resultMessage, null));
                return;
            }

            deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", null));
			
		} catch (JSONException e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
		} catch (Exception e) {
			e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            return;
		}
	}
	
	public final void prepare(String title, String recipient, String message, String customMessage) {
		this.recipient = recipient;
		
		String appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appName", appName);
			jsonObject.put("message", message);
			jsonObject.put("customMessage", customMessage);
			jsonObject.put("title", title);
			
			// The JSON holding appName, message, customMessage and title becomes UTF-8 bytes, then
			// Base64 with no line breaks, then URL-encoded text. The last step is needed because
			// Base64 output can hold '+', '/' and '=', which become %2B, %2F and %3D.
			String base64Body = Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), Base64.NO_WRAP);
			encodedBody = URLEncoder.encode(base64Body, "UTF-8");
		} catch(JSONException | UnsupportedEncodingException e) {
		}
	}
	
	public final void prepareTyped(String title, String recipient, String message, String customMessage, int type) {
		this.recipient = recipient;
		
		String appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		
		// A type of 1 selects CMTY0010. Any other value, including 0 or a negative number, selects
		// CMTY0020.
		if(type == 1) {
			messageCode = "CMTY0010";
		} else {
			messageCode = "CMTY0020";
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appName", appName);
			jsonObject.put("message", message);
			jsonObject.put("customMessage", customMessage);
			jsonObject.put("title", title);
			
			String base64Body = Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), Base64.NO_WRAP);
			encodedBody = URLEncoder.encode(base64Body, "UTF-8");
		} catch(JSONException | UnsupportedEncodingException e) {
		}
	}
}
