/*
 * Handles the messages that HttpTask posts and ends each request for its ApiClient. On success it
 * restores literal '%' and '+' around a URL decode, closes the progress dialog, parses the body as
 * JSON, resets the login user if the server reports an expired login, and then calls the callback.
 * On failure it closes the dialog and calls the callback. On a retry message it starts a new
 * HttpTask thread, and the dialog stays open until a later message closes it.
 */
package com.minolor.gemstore.sdk.request;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler extends Handler
{  
    private ApiClient request;

    public ResponseHandler(ApiClient request)
    {
        this.request = request;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        JSONObject objReturn = null;
        if (msg.arg1 == 0)
        {
            // Stays "" if decoding fails; JSONObject("") then throws and is caught below, so the
            // callback still runs.
            String sData = "";
            try
            {
                String obj = (String) msg.obj;

                // Keep literal '%' and '+' out of the URL decoding
                StringBuffer buff = new StringBuffer();
                int l = obj.length();
                for (int i = 0; i < l; i++)
                {
                    char chr = obj.charAt(i);
                    if (chr == '%')
                        buff.append("<percentage>");
                    else if (chr == '+')
                        buff.append("<plus>");
                    else
                        buff.append(chr);
                }

                // The placeholders are restored after decoding, so each original '%' and '+' comes
                // back as itself.
                sData = URLDecoder.decode(buff.toString(), "UTF-8")
                        .replaceAll("<percentage>", "%")
                        .replaceAll("<plus>", "+");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                sData = "";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                sData = "";
            }

            try
            {
                // The dialog is closed before parsing, so a bad body still clears it.
                if (request.progressDialog != null)
                {
                    request.progressDialog.dismiss();
                }

                // The parsed object stays local. A JSONException here skips the expiry check, so
                // only a well-formed body can reset the login user.
                objReturn = new JSONObject(sData);

                // Resets the login user when the server reports an expired login
                ApiClient.isLoginExpired(sData);
            }
            catch ( JSONException e)
            {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached whether parsing worked or not; onComplete takes no arguments.
            request.callback.onComplete();
        }
        else if (msg.arg1 == 1)
        {
            if (request.progressDialog != null)
            {
                request.progressDialog.dismiss();
            }
            request.callback.onComplete();
        }
        else if (msg.arg1 == 2)
        {
            // Retry with the incremented try count
            HashMap<String, Integer> map = (HashMap<String, Integer>)msg.obj;

            // Both values unbox from the map that HttpTask filled, and the new task replaces
            // request.httpTask.
            request.httpTask = new HttpTask(request, map.get("tryCount"), map.get("maxTryCount"));

            new Thread(request.httpTask).start();
        }
    }
}
