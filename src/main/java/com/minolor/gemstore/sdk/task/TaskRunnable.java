/*
 * Body of the thread that startInBackground creates: on an emulator it delivers error code -61
 * with the helper's message and never runs the task.
 */
package com.minolor.gemstore.sdk.task;

import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SdkHelper;

final class TaskRunnable implements Runnable {
    private ApiTask task;

    TaskRunnable(ApiTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Emulator 에서의 실행 차단

        if (SdkHelper.isEmulator())
        {
            int errCode = -61;
            String devMsg = SdkHelper.getErrorMessage(task.context, errCode);
            task.deliverResponse(new GSResponse(errCode, devMsg, null));
            return;
        }

        // Reached only off an emulator; execute then does all of the task's work on this
        // background thread.
        task.execute();
    }
}
