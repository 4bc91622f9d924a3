/*
 * Wraps a device check object: initialize() prepares it, and checkLitmus() runs a check and
 * reports the outcome to the listener. When init does not return 2, initialize() falls back to a
 * blocking pattern update. checkLitmus() calls initialize() first, so a failed init is retried on
 * every check. The check itself runs on the UI thread and answers through two main-looper
 * handlers: one reports CLEAR and starts a background pattern update, the other shows a
 * non-cancelable dialog whose button reports EXIT_CHEAT. The check object, the init flag and the
 * first-check flag are shared by these paths, and dispose() frees the object.
 */
package com.linecorp.lgcorelite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.enums.LGLitmusCmdType;
import com.linecorp.lgcorelite.listener.LGLitmusListener;
import com.linecorp.lgcorelite.state.LGLitmusState;
import com.linecorp.lgcorelite.util.LGNetworkUtil;
import com.linecorp.lgcorelite.util.LGResourceUtil;
import com.linecorp.mobilesec.litmus.LitmusLine;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

public class LGLitmus {
    private static final String TAG = "LGLitmus";

    /**
     * Receives every result, from failed init, from a passing check and from the confirm button of
     * the detection dialog.
     */
    private LGLitmusListener lgLitmusListener;
    /**
     * Becomes true only after init returns 2 or after a fallback update returns 1 or 2; once true,
     * initialize() does nothing more.
     */
    private boolean isInitialized = false;
    /**
     * Set by the first clear-result message and never reset, so it stays true for the life of this
     * object.
     */
    private boolean isFirstInitAndCheckDone = false;
    private LitmusLine litmus = new LitmusLine();

    /**
     * Null until the first detection; each later detection replaces it, and the confirm handler
     * dismisses whichever dialog is stored when it runs.
     */
    @Nullable
    private AlertDialog alertDialog;

    public LGLitmus(LGLitmusListener lgLitmusListener) {
        this.lgLitmusListener = lgLitmusListener;
        isInitialized = false;
    }

    /**
     * Returns the init flag. When init gives any value but 2, it forces a blocking update and
     * accepts 1 or 2 from it. Any other update value leaves the flag false, so the next call tries
     * again. For example, no network gives an update result of -1, so the result is false.
     */
    public boolean initialize() {
        Log.d(TAG, "is called. isInitialized:" + isInitialized);
        if (!isInitialized) {
            int initLitmusResult = 0;
            try {
                Log.d(TAG, "LGResourceUtil.getContext():" + LGResourceUtil.getContext() + ", LGResourceUtil.getActivity():" + LGResourceUtil.getActivity());
                // If this throws, initLitmusResult keeps 0, which is not 2, so the update fallback
                // below runs.
                initLitmusResult = litmus.LitmusInit(LGResourceUtil.getContext());
            } catch (Exception e) {
                Log.e(TAG, "Litmus init fail." + e.toString());
            }

            Log.i(TAG, "Litmus ver:" + litmus.getVersion() + ", pver:" + litmus.getPver() + " initLitmusResult:" + initLitmusResult);

            if (initLitmusResult != 2) {
                Log.d(TAG, "Litmus initLitmusResult:" + initLitmusResult);

                Log.d(TAG, "Litmus force pattern update. - Start!!!");
                // Passing true makes the update synchronous: this thread waits for the update task
                // before the result is checked.
                int updatePatternResult = asyncUpdateLitmus(/* is init. */ true);
                Log.d(TAG, "Litmus force pattern update. - End!!! updatePatternResult:" + updatePatternResult);

                // The game version is set only on a successful path, after init or its fallback,
                // and before any check can run.
                if (updatePatternResult == 2 || updatePatternResult == 1) {
                    litmus.setGameVersion(LGResourceUtil.getAppVersion());
                    Log.i(TAG, "Litmus pattern update(instead of init.) success.");
                    isInitialized = true;
                } else {
                    Log.d(TAG, "pattern update fail in initialization phase. updatePatternResult:" + updatePatternResult);
                    isInitialized = false;
                }
            } else {
                litmus.setGameVersion(LGResourceUtil.getAppVersion());
                Log.i(TAG, "Litmus init success.");
                isInitialized = true;
            }
        } else {
           Log.d(TAG, "Already initialized.");
        }

        return isInitialized;
    }

    /**
     * When init cannot be completed, this reports EXIT_CHEAT at once, on the calling thread, and
     * runs no check.
     */
    public void checkLitmus(final LGLitmusCmdType command) {
        Log.d(TAG, "is called. isInitialized:" + isInitialized);

        boolean isInitDone = initialize();

        if (!isInitDone) {
            Log.d(TAG, "re-init fail again. - Do exit -");
            this.lgLitmusListener.onResultFromLitmus(command, LGLitmusState.EXIT_CHEAT);
            return;
        }

        Log.i(TAG, "Litmus ver:" + litmus.getVersion() + ", pver:" + litmus.getPver() + ", command:" + command.getCode());

        // The check is started from the UI thread. Both result handlers are bound to the main
        // looper, so their callbacks run on the UI thread.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                litmus.Lmc(LGResourceUtil.getActivity(),
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // get litmus key from the message
                            Bundle msgData = msg.getData();
                            // Builds the key with the platform default charset. It is used only to
                            // log whether it was empty.
                            String key = new String(msgData.getByteArray(LitmusLine.LITMUS_KEY));

                            // The first message sets the flag. The next block then runs on every
                            // message, the first included.
                            if (!isFirstInitAndCheckDone) {
                                Log.i(TAG, "Your device is clean to login[First][after rooting check]");
                                isFirstInitAndCheckDone = true;
                                Log.d(TAG, "isFirstInitAndCheckDone :" + isFirstInitAndCheckDone);
                            }

                            if (isFirstInitAndCheckDone) {
                                Log.i(TAG, "Your device is clear![after rooting check]");

                                // update new pattern
                                Log.d(TAG, "Do pattern auto-update start!!!");
                                // Posts a non-blocking update (false), so the UI thread does not
                                // wait for the download; its result is only logged by the task.
                                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        asyncUpdateLitmus(/* is init. */ false);
                                    }
                                });
                                Log.d(TAG, "Do pattern auto-update end!!!");
                            }

                            Log.d(TAG, "send message! command: " + command.getCode() + ", isInitialized:" + isInitialized + ", isFirstInitAndCheckDone:" + isFirstInitAndCheckDone + ", key received:" + !TextUtils.isEmpty(key));
                            // Reports CLEAR right away, without waiting for the pattern update
                            // posted above.
                            lgLitmusListener.onResultFromLitmus(command, LGLitmusState.CLEAR);
                            super.handleMessage(msg);
                        }
                    },
                    new android.os.Handler(Looper.getMainLooper()) {
                        // Detection path: no result is sent here; the listener gets EXIT_CHEAT
                        // only when the user taps the dialog's confirm button.
                        @Override
                        public void handleMessage(Message msg) {
                            // cheating app is detected.
                            // notify this situation to user
                            alertAndExit(command, get("litmus.detected.cheating"));
                            super.handleMessage(msg);
                        }
                    },
                    16,
                    1000);
            }
        });

        Log.d(TAG, "is ended.");
    }

    /**
     * Frees the litmus object.
     */
    public void dispose() {
        Log.d(TAG, "call dispose.");
        // Frees the check object. This class sets no state after the free, so later calls would
        // reach the freed object.
        if (litmus != null) {
            litmus.LitmusFree();
        }
    }

    public void setUserId(String userId) {
        // A null or empty id is only logged and not passed on.
        if (TextUtils.isEmpty(userId)) {
            Log.d(TAG, "input value is empty.");
        } else {
            Log.d(TAG, "setUserId:" + userId);
            if (litmus != null) {
                litmus.setGameUserID(LGResourceUtil.getContext(), userId); // mid
            }
        }
    }

    /**
     * Returns -1 when offline, or when a synchronous wait is interrupted or its task fails. The
     * async path returns 0 at once. The sync path returns the task's result, which is 0 if the
     * update threw.
     */
    private int asyncUpdateLitmus(boolean syncRequest) {
        Log.d(TAG, "asyncUpdateLitmus is called.");
        int ret = -1;
        if (LGNetworkUtil.isNetworkConnected()) {
            if (syncRequest) {
                try {
                    // execute().get() blocks the caller until doInBackground ends.
                    ret = new LitmusUpdateClass().execute().get();
                } catch (InterruptedException e) {
                    Log.d(TAG, "pattern InterruptedException:" + e.toString());
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "initializing. Check pattern update ret:" + ret);
            } else {
                // The real result of this update is never returned; it only reaches the log in
                // onPostExecute.
                ret = 0;
                new LitmusUpdateClass().execute();
                Log.i(TAG, "already initialized. Just do pattern update. ");
            }
        } else {
            Log.e(TAG, "asyncUpdateLitmus - NETWORK is not avaliable.");
        }
        Log.d(TAG, "asyncUpdateLitmus is ended.");
        return ret;
    }

    /**
     * Maps a string resource name to its id in the app's own package. The text is read only to log
     * it.
     */
    public int get(String name) {
        Log.i(TAG, "=====================[" + LGResourceUtil.getContext().getPackageName() + "]=====================");
        // A name not defined in the package gives id 0, and getString(0) then throws
        // Resources.NotFoundException.
        int id = LGResourceUtil.getContext().getResources().getIdentifier(name, "string", LGResourceUtil.getContext().getPackageName());
        String msg = LGResourceUtil.getContext().getString(id);
        Log.i(TAG, "=====================[" + id + "]=====================");
        Log.i(TAG, "=====================[" + msg + "]=====================");
        return id;
    }

    /**
     * Builds and shows the dialog on the UI thread, so callers on any thread may use it.
     */
    private void alertAndExit(final LGLitmusCmdType inputCommand, final int cheatingMsg) {
        Log.d(TAG, "alertAndExit start");

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) keeps back and outside taps from closing it, so the confirm
                // button is the only way to send EXIT_CHEAT.
                alertDialog = new AlertDialog.Builder(LGResourceUtil.getActivity())
                        .setTitle("Notification")
                        .setMessage(LGResourceUtil.getActivity().getString(cheatingMsg))
                        .setCancelable(false)
                        .setPositiveButton(get("litmus.confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                Log.d(TAG, "AlertAndExit executed. ");
                                Log.d(TAG, "Cheating app is detected. inputCommand:" + String.valueOf(inputCommand));
                                lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusState.EXIT_CHEAT);
                            }
                        })
                        .create();

                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind
                // it.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                alertDialog.show();

                Log.d(TAG, "alertAndExit end");
            }
        });
    }

    /**
     * Runs one pattern update off the UI thread. Its result is what a synchronous get() returns in
     * asyncUpdateLitmus.
     */
    private class LitmusUpdateClass extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            try {
                // An exception here is logged and the result stays 0, which initialize() does not
                // accept as success.
                result = litmus.LitmusUpdate(LGResourceUtil.getContext());
                Log.i(TAG, "[asyncUpdateLitmus] LitmusUpdate return: " + result);
            } catch (Exception e) {
                Log.e(TAG, "[asyncUpdateLitmus]" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i(TAG, "[asyncUpdateLitmus] LitmusUpdate return: " + result);
            super.onPostExecute(result);
        }
    }
}
