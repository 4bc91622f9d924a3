/*
 * Wraps another LGCoreLiteListener and forwards each of the four callbacks to it on a newly
 * started thread, so the caller returns at once and the wrapped listener's calls may run
 * concurrently and in no fixed order. Two semaphores are shared state: the constructor takes their
 * single permits, and only onLoginResult gives them back, after the wrapped onLoginResult has
 * returned.
 */
package com.linecorp.lgcorelite;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLanState;
import com.linecorp.lgcorelite.state.LGLitmusState;
import com.linecorp.lgcorelite.state.LGLoginState;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class WeaklyOrderedCoreLiteListener implements LGCoreLiteListener {
    private final static String TAG = WeaklyOrderedCoreLiteListener.class.getSimpleName();
    private final LGCoreLiteListener base;
    /**
     * Starts with one permit, which the constructor takes, so it holds zero until onLoginResult
     * releases one; each later login result adds another permit.
     */
    private Semaphore authorize_onNoticeResult = new Semaphore(1);
    private Semaphore authorize_onLitmusState = new Semaphore(1);
    
    public WeaklyOrderedCoreLiteListener(LGCoreLiteListener listener) {
        base = listener;
        try {
            // This cannot block because each semaphore still holds its one permit; it throws only
            // if the current thread is already interrupted, and then the catch just logs.
            authorize_onNoticeResult.acquire();
            authorize_onLitmusState.acquire();
        } catch (InterruptedException e) {
            Log.e(TAG, "should never happen!", e);
        }
    }

    @Override
    public void onLoginResult(final LGLoginState state, final LGLoginData data, final LGErrorResponse err) {
        new Thread(new Runnable() { @Override public void run() {
            Log.i(TAG, "onLoginResult:" + state);
            base.onLoginResult(state, data, err);
            authorize_onNoticeResult.release();
            authorize_onLitmusState.release();
        }}).start();
    }

    @Override
    public void onNoticeResult(final LGLanState state, final JSONObject data, final LGErrorResponse err) {
        new Thread(new Runnable() { @Override public void run() {
            Log.i(TAG, "onNoticeResult:" + state);
            base.onNoticeResult(state, data, err);
        }}).start();
    }

    @Override
    public void onLitmusState(final LGLitmusState state) {
        new Thread(new Runnable() { @Override public void run() {
            Log.i(TAG, "onLitmusState:" + state);
            base.onLitmusState(state);
        }}).start();
    }

	@Override
    public void onRetryLogin() {
    	new Thread(new Runnable() { @Override public void run() {
            Log.i(TAG, "onRetryLogin.");
            base.onRetryLogin();
        }}).start();
	}
}
