/*
 * Application subclass that initializes the LINE SDK context manager with the application object
 * when the process starts, before any activity runs, then logs the SDK version string.
 */
package com.linecorp.lgcorelite;

import android.app.Application;
import android.util.Log;

import jp.line.android.sdk.LineSdkContextManager;

public class LGCoreLiteApplication extends Application {
	private static final String TAG = "LGCoreLiteAppLication";

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "[LGCoreLiteAppLication.onCreate]");

		LineSdkContextManager.initialize(this);

		Log.d(TAG, "[LGCoreLiteAppLication.onCreate] context(this):" + this
				+ ", sdkVersion:" + LGCoreLiteConstants.getVersion());
	}

}
