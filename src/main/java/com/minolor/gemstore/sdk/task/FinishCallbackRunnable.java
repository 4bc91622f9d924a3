/*
 * Carries a task and its response so deliverResponse can call the listener's finish callback on
 * the Activity's UI thread.
 */
package com.minolor.gemstore.sdk.task;

import com.minolor.gemstore.sdk.data.GSResponse;

final class FinishCallbackRunnable implements Runnable
{
    private ApiTask task;
    private final GSResponse response;

    FinishCallbackRunnable(ApiTask task, GSResponse response)
    {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run()
    {
        task.listener.onFinishTask(task.taskId, response);
    }
}
