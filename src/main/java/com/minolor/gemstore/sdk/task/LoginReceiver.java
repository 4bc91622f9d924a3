/*
 * Passes every broadcast it receives straight to the GemStoreLoginTask given at construction,
 * whose handleBroadcast does all the work.
 */
package com.minolor.gemstore.sdk.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginReceiver extends BroadcastReceiver {
	private GemStoreLoginTask task;

	LoginReceiver(GemStoreLoginTask task) {
		super();

		this.task = task;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		task.handleBroadcast(intent);
	}
}
