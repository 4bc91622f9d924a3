/*
 * Callback interface with a start notice and a finish notice carrying the GCResponse, both keyed
 * by task id.
 */
package com.minolor.gemcoincore.task;

import com.minolor.gemcoincore.data.GCResponse;

public interface OnGCResponseListener {
	public void onStartTask(int taskId);
	public void onFinishTask(int taskId, GCResponse result);
}
