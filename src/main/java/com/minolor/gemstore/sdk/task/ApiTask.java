/*
 * Base for SDK tasks: it holds the context, a caller-chosen task id and an optional listener, and
 * routes start and finish callbacks to that listener. startInBackground runs the task on a new
 * thread through TaskRunnable, which calls the subclass's execute. When the context is an
 * Activity, callbacks are posted to its UI thread; otherwise they run on the calling thread. The
 * listener must be set before starting, or every callback is dropped. Two static helpers find the
 * entry named "Sdk." plus a method name in a response's "result" array.
 */
package com.minolor.gemstore.sdk.task;

import android.app.Activity;
import android.content.Context;

import com.minolor.gemstore.sdk.OnGSResponseListener;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiTask
{
    protected OnGSResponseListener listener;
    public Context context;
    public int taskId;

    public final void notifyStarted() {
        if (listener != null) {
            // Only an Activity context moves the callback to the UI thread; any other context gets
            // it on the worker thread that called this.
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(new StartCallbackRunnable(this));
            } else {
                listener.onStartTask(taskId);
            }
        }
    }

    public final void deliverResponse(GSResponse response) {
        if (listener != null) {
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(new FinishCallbackRunnable(this, response));
            } else {
                listener.onFinishTask(taskId, response);
            }
        }
    }

    public ApiTask(Context context, int taskId)
    {
        this.context = context;
        this.taskId = taskId;
    }

    public final void setListener(OnGSResponseListener listener) {
        this.listener = listener;
    }

    public final void startInBackground() {
        new Thread(new TaskRunnable(this)).start();
    }

    public abstract void execute();

    public static JSONObject findResultRow(JSONObject data, String methodName) throws JSONException
    {
        JSONArray result;
        JSONObject resultData;
        // For example "getFriendList" becomes "Sdk.getFriendList", the key each result element is
        // searched for.
        methodName = "Sdk." + methodName;

        result = data.getJSONArray("result");

        for (int i = 0; i < result.length() ; i++)
        {
            resultData = null;
            try
            {
                // Elements that are not objects or lack the key throw; the exception is swallowed
                // and the null skips that element.
                resultData = result.getJSONObject(i).getJSONObject(methodName);
            }
            catch (JSONException e)
            {
            }
            catch (Exception e)
            {
            }

            if (resultData == null)
            {
                continue;
            }

            JSONArray row = resultData.getJSONArray("row");
            if (row.length() > 0)
            {
                return row.getJSONObject(0);
            }
            // Only the first matching entry is examined: an empty row array ends the search with
            // null instead of trying later entries.
            break;
        }
        return null;
    }

    public static JSONArray findResultRows(JSONObject data, String methodName) throws JSONException
    {
        JSONArray result;
        JSONObject resultData;
        methodName = "Sdk." + methodName;

        result = data.getJSONArray("result");

        for (int i = 0; i < result.length() ; i++)
        {
            resultData = null;
            try
            {
                resultData = result.getJSONObject(i).getJSONObject(methodName);
            }
            catch (JSONException e)
            {
            }
            catch (Exception e)
            {
            }

            if (resultData == null)
            {
                continue;
            }

            try
            {
                // Returns the whole row array, possibly empty; a matching entry without "row"
                // yields null rather than continuing the search.
                return resultData.getJSONArray("row");
            }
            catch (JSONException e)
            {
            }
            catch (Exception e)
            {
            }
            return null;
        }
        return null;
    }
}
