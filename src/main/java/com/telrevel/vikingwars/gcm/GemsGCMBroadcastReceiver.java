/*
 * Receives incoming push broadcasts and passes each intent to GemsGCMIntentService by explicit
 * component, holding a wake lock that the service releases when it finishes.
 */
package com.telrevel.vikingwars.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GemsGCMBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = GemsGCMBroadcastReceiver.class.getCanonicalName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		String className = GemsGCMIntentService.class.getName();
		Log.i(TAG, "GemsGCMIntentService - package: " + packageName + ", class: " + className);
		ComponentName comp = new ComponentName(packageName, className);
		// setComponent changes and returns the same intent, so the service receives the original
		// push extras.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
