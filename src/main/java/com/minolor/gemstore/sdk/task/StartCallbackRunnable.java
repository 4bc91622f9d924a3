/*
 * Posted by notifyStarted to the Activity's UI thread to call the listener's start callback with
 * the task id.
 */
package com.minolor.gemstore.sdk.task;

final class StartCallbackRunnable implements Runnable
{
    private ApiTask task;

    StartCallbackRunnable(ApiTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.listener.onStartTask(task.taskId);
    }
}
