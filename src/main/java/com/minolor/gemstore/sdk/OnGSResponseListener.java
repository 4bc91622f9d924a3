/*
 * Receives a task's start signal and its finished GSResponse, keyed by task id.
 */
package com.minolor.gemstore.sdk;

import com.minolor.gemstore.sdk.data.GSResponse;

public interface OnGSResponseListener {

	void onFinishTask(int taskId, GSResponse result);
	
	void onStartTask(int taskId);
	
}
