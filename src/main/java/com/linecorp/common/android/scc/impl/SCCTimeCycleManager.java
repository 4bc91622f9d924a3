package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.common.android.scc.SCCConstants;

/**
 * Drives the session's heartbeat: once when the session starts or resumes, then every hour until
 * it is suspended.
 */
public class SCCTimeCycleManager {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable heartBeat = new Runnable() {
		@Override
		public void run() {
			ITimeCycleManager session = SCCImpl.getInstance();
			if (session != null) {
				session.expireHeartBeat();
			}
			// Rescheduled even without a session, so the hourly tick keeps going until suspend.
			handler.postDelayed(this, SCCConstants.OneHourMilles);
		}
	};

	public void start(Context context) {
		// Removing first keeps a repeated start or resume from running two cycles.
		handler.removeCallbacks(heartBeat);
		handler.post(heartBeat);
	}

	public void resume(Context context) {
		start(context);
	}

	public void suspend(Context context) {
		handler.removeCallbacks(heartBeat);
	}
}
