package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the cocos2d-x engine's activity (Java side), which is not rebuilt here: no GL view
 * is drawn. It sets up Cocos2dxHelper and runs what the game queues for the GL thread on a thread
 * of its own, where the native game's calls (no-ops here) are made.
 */
public class Cocos2dxActivity extends Activity {

	private static HandlerThread glThread;
	private Handler glHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		synchronized (Cocos2dxActivity.class) {
			if (glThread == null) {
				glThread = new HandlerThread("GLThread");
				glThread.start();
			}
		}
		glHandler = new Handler(glThread.getLooper());
	}

	public void runOnGLThread(Runnable runnable) {
		// Runs on a plain HandlerThread here, unlike cocos2d-x, which queues it on its
		// GLSurfaceView.
		glHandler.post(runnable);
	}
}
