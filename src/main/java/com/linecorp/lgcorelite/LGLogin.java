/*
 * Drives login through the SDK auth manager and turns each outcome into one onLoginResult call
 * with a state, login data and error response. On success it fetches the profile with a blocking
 * poll of up to 5 s. It then passes the user id to the check module and to LGLan, and creates and
 * starts LGScc statistics. Access-token changes are routed to the current listener's onRetryLogin.
 */
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.enums.LGProfileNameType;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.linecorp.lgcorelite.util.LGResourceUtil;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.line.android.sdk.login.OnAccessTokenChangedListener;
import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.Profile;

public class LGLogin {
    private static final String TAG = "LGLogin";

    /**
     * Profile fetch timeout in ms: 1000 * 5 = 5000.
     */
    private static final Long TIMEOUT = 1000 * 5L;

    private final LineSdkContext lineSdkContext;
    private final LineAuthManager lineAuthManager;
    private LGCoreLiteListener lgCoreLiteListener;

    /**
     * Reads lgCoreLiteListener when it fires, so a listener set later through
     * setLGCoreLiteListener also gets token-change events.
     */
    private OnAccessTokenChangedListener onAccessTokenChangedListener = new OnAccessTokenChangedListener() {
        @Override
        public void onAccessTokenChanged(AccessToken newAccessToken) {
            Log.i(TAG, "onAccessTokenChanged.");
            lgCoreLiteListener.onRetryLogin();
        }
    };

    public LGLogin(LineSdkContext lineSdkContext, LGCoreLiteListener lgCoreLiteListener) {
        Log.d(TAG, "is called. lineSdkContext:" + lineSdkContext + ", lgCoreLiteListener:" + lgCoreLiteListener);

        this.lineSdkContext = lineSdkContext;
        this.lineAuthManager = lineSdkContext.getAuthManager();
        this.lgCoreLiteListener = lgCoreLiteListener;

        // Registered once per instance and not removed by this class.
        lineAuthManager.addOnAccessTokenChangedListener(onAccessTokenChangedListener);
    }

    public void setLGCoreLiteListener(LGCoreLiteListener lgCoreLiteListener) {
        Log.d(TAG, "is called. lgCoreLiteListener:" + lgCoreLiteListener);
        this.lgCoreLiteListener = lgCoreLiteListener;
    }

    /**
     * The activity goes to the auth manager. All results come back through the future listener
     * below, not as a return value.
     */
    public void login(Activity activity) {
        Log.d(TAG, "is called. activity:" + activity);

        LineLoginFuture loginFuture = lineAuthManager.login(activity);
        loginFuture.addFutureListener(new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {

                // Starts as NONE. Only the failure and profile-error branches replace it.
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg());
                // Marks login done before any outcome is checked, so cancel and failure count as
                // well.
                LGCoreLite.getInstance().setLoginDone();

                switch (future.getProgress()) {
                    case SUCCESS:
                        // Blocks this callback's thread for up to 5 s while getProfile polls.
                        Profile myProfile = getProfile();

                        // Checking profile is fetched.
                        if (TextUtils.isEmpty(myProfile.mid)) {
                            // An empty mid means getProfile returned a placeholder; its
                            // displayName tells expiry apart from other failures.
                            Log.e(TAG, "get Profile fail!!");
                            // Expired token: logs out, reports FAIL with empty data and stops, so
                            // no id, LAN or SCC setup runs.
                            if (LGProfileNameType.EXPIRED.getName().equals(myProfile.displayName)) {
                                Log.e(TAG, "accessToken is expired! Do logout!");
                                lineAuthManager.logout();
                                lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_FAIL_EXPIRED_ACCESSTOKEN.getCode(), LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg());
                                lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
                                return;
                            } else if (LGProfileNameType.UNKNOWN.getName().equals(myProfile.displayName)) {
                                Log.e(TAG, "api call return error.");
                                lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_PROFILE_ERROR.getCode(), LGCoreLiteErrorMsg.LOGIN_PROFILE_ERROR.getMsg());
                            }
                        }

                        // The mid and token come from the login future's token, not from the
                        // profile, so they are set even when the profile fetch failed.
                        LGLoginData lgLoginData = LGLoginData.create(future.getAccessToken().mid, future.getAccessToken().accessToken, myProfile);
                        LGCoreLite.getInstance().setUserIdToLitmus(lgLoginData.mid());
                        LGLan.setUserId(lgLoginData.mid());
                        // the system property line.scc.url points the statistics at another SCC server
                        LGScc.create(System.getProperty("line.scc.url", LGCoreLiteConstants.SCC_ADDRESS), LGCoreLite.getInstance().getAppId(), lgLoginData.mid(), LGCoreLiteConstants.SCC_LOGLEVEL);
                        // The SCC manager is created on this callback thread, but its start is
                        // posted to the UI thread.
                        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(TAG, "runOnUiThread. scc start");
                                LGScc.start();
                            }
                        });

                        lgCoreLiteListener.onLoginResult(LGLoginState.SUCCESS, lgLoginData, lgErrorResponse);
                        break;
                    // Cancel reports CANCEL with empty login data and a LOGIN_CANCEL error.
                    case CANCELED:
                        lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_CANCEL.getCode(), LGCoreLiteErrorMsg.LOGIN_CANCEL.getMsg());
                        lgCoreLiteListener.onLoginResult(LGLoginState.CANCEL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
                        break;
                    // Any progress other than SUCCESS or CANCELED is treated as failure.
                    default:
                        Throwable cause = future.getCause();
                        if (cause instanceof LineSdkLoginException) {
                            LineSdkLoginException loginException = (LineSdkLoginException) cause;
                            LineSdkLoginError error = loginException.error;
                            Log.e(TAG, "errorCode:" + loginException.errorCode);
                            Log.e(TAG, "errorMessage:" + loginException.getLocalizedMessage());
                            switch (error) {
                                case FAILED_START_LOGIN_ACTIVITY:
                                    Log.e(TAG, "Failed launching LINE application or WebLoginActivity (Activity may be null)");
                                    break;
                                case FAILED_A2A_LOGIN:
                                    Log.e(TAG, "Failed LINE login");
                                    break;
                                case FAILED_WEB_LOGIN:
                                    Log.e(TAG, "Failed Web login");
                                    break;
                                case UNKNOWN:
                                    Log.e(TAG, "Un expected error occurred");
                                    break;
                            }
                            // Passes the SDK's own code and localized message to the listener; the
                            // switch above only logs.
                            lgErrorResponse = LGErrorResponse.create(loginException.errorCode, loginException.getLocalizedMessage());
                        } else {
                            // Causes other than a login exception, null included, map to UNKNOWN.
                            Log.e(TAG, "login fail." , cause);
                            lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.UNKNOWN.getCode(), LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg());
                        }
                        lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
                        break;
                }
            }
        });
    }

    public void logout() {
        Log.d(TAG, "is called.");
        lineAuthManager.logout();
    }

    /**
     * Always returns a Profile. On failure it returns a placeholder made from empty strings and a
     * marker name, which login() recognises by an empty mid and a displayName equal to EXPIRED or
     * UNKNOWN.
     */
    protected Profile getProfile() {
        Log.d(TAG, "ProfileData(fetch)");
        // The null argument means the request is tracked only by polling the returned future.
        ApiRequestFuture<Profile> resProfile = lineSdkContext.getApiClient().getMyProfile(null);
        long startTime = System.currentTimeMillis();
        // Polls every 1 ms until the request is done or 5000 ms have passed. If time runs out, the
        // status read below decides.
        while (!resProfile.isDone() && (System.currentTimeMillis() - startTime < TIMEOUT)) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Only SUCCESS returns the real profile. Every other path ends at the UNKNOWN placeholder,
        // except an expired token.
        switch (resProfile.getStatus()) {
            case SUCCESS:
                Log.d(TAG, "login after get profile." + resProfile.toString());
                return resProfile.getResponseObject();
            case CANCELED:
            case FAILED:
                Throwable cause = resProfile.getCause();
                if (cause instanceof LineSdkApiException) {
                    LineSdkApiException apiException = (LineSdkApiException) cause;
                    // Token expiry is the only API error that gets its own placeholder; login()
                    // logs out on it.
                    if (apiException.isAccessTokenExpired()) {
                        Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
                        return new Profile("", LGProfileNameType.EXPIRED.getName(), "", "");
                    }
                    LineSdkApiError error = apiException.apiError;
                    int httpStatusCode = apiException.httpStatusCode;
                    Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);

                    switch (error) {
                        case NOT_FOUND_ACCESS_TOKEN:
                            Log.e(TAG, "Access token not found.");
                            break;
                        case SERVER_ERROR:
                            LineSdkApiServerError serverError = apiException.serverError;
                            if (serverError != null) {
                                int statusCode = serverError.statusCode;
                                String statusMessage = serverError.statusMessage;
                                Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
                            } else {
                                Log.e(TAG, "serverError is empty");
                            }
                            break;
                        case ILLEGAL_RESPONSE:
                            Log.e(TAG, "A format of the response was unusual.");
                            break;
                        case UNKNOWN:
                            Log.e(TAG, "Unexpected error occurred.");
                            break;
                    }
                }
                // Non-expiry errors only log here and then fall through to the UNKNOWN
                // placeholder.
                break;

        }
        Log.d(TAG, "login after get profile fail.");
        return new Profile("", LGProfileNameType.UNKNOWN.getName(), "", "");
    }
}
