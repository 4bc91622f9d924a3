package com.linecorp.lgcorelite.listener;

import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLanState;
import com.linecorp.lgcorelite.state.LGLitmusState;
import com.linecorp.lgcorelite.state.LGLoginState;

import org.json.JSONObject;

/**
 * Implementations may get these callbacks on any thread. WeaklyOrderedCoreLiteListener starts a
 * new thread for each call.
 */
public interface LGCoreLiteListener {

    /**
     * Notify login result.
     * @param state     Result state of the login.
     * @param data      Login data of the logged-in user.
     * @param err       See {@link LGErrorResponse}.
     */
    public void onLoginResult(LGLoginState state, LGLoginData data, LGErrorResponse err);

    /**
     * Notify LAN Notice result.
     */
    public void onNoticeResult(LGLanState state, JSONObject data, LGErrorResponse err);

    /**
     * Notify Litmus result.
     */
    public void onLitmusState(LGLitmusState state);
    
    /**
     * Process login again.
     */
    public void onRetryLogin();
}
