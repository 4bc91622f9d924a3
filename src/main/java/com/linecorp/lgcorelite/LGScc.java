/*
 * Holds one process-wide statistics manager in a static field. create() builds it after login, and
 * start(), resume() and pause() pass on to it only once it exists. resume() and pause() return
 * whether the call was passed on.
 */
package com.linecorp.lgcorelite;

import com.linecorp.common.android.scc.SCCFactory;
import com.linecorp.common.android.scc.SCCManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.util.LGResourceUtil;

public class LGScc {
    private static final String TAG = "LGScc";
    /**
     * Shared by all static methods. Each create() replaces it, and a failed create leaves the
     * earlier value in place.
     */
    private static SCCManager sccManager = null;

    /**
     * loginType is fixed at 0. A ClassNotFoundException from the factory is only printed.
     */
    public static void create(String sccAddress, String appId, String mid, String logLevel) {
        try {
            int loginType  = 0;
            Log.i(TAG, "scc address:" + sccAddress + ", appId:" + appId + ", mid:" + mid + ", logLevel:" + logLevel);
            sccManager = SCCFactory.createInstance(
                    LGResourceUtil.getContext(),
                    sccAddress,  // ex: http://scc.line.me
                    appId,            // line game appId
                    mid,
                    loginType,
                    logLevel
            );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void start() {
        Log.d(TAG, "is called. sccManager:" + sccManager);
        // Start
        if (sccManager != null) {
            // Does nothing when create() has not succeeded.
            sccManager.start();
        }
        Log.d(TAG, "is finished.");
    }

    // for resume
    public static boolean resume() {
        // Returns true only when a manager exists and resume was passed to it.
        Log.d(TAG, "is called. sccManager:" + sccManager);
        boolean ret = false;
        if (sccManager != null) {
            sccManager.resume(LGResourceUtil.getContext());
            ret = true;
        }
        Log.d(TAG, "is finished. ([resume]ret:" + ret + ")");
        return ret;
    }

    // for pause
    public static boolean pause() {
        // Returns true only when a manager exists; pause maps to the manager's suspend.
        Log.d(TAG, "is called. sccManager:" + sccManager);
        boolean ret = false;
        if (sccManager != null) {
            sccManager.suspend(LGResourceUtil.getContext());
            ret = true;
        }
        Log.d(TAG, "is finished. ([pause]ret:" + ret + ")");
        return ret;
    }
}
