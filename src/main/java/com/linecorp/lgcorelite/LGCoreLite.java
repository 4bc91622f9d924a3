/*
 * Provides the process-wide entry object through which a game runs init, login, social graph
 * queries, notices and litmus (rooting/cheat) checks, handing each call to a helper module.
 * createInstance must run first, because it gives LGResourceUtil its context before the
 * constructor registers a broadcast receiver. init() then builds the lan, login/social graph and
 * litmus modules in that order; later calls report an error through a listener while their module
 * is still null. Static flags shared by pause(), resume(), login() and the receiver decide when
 * LGScc is paused and resumed. Litmus checks run on a thread pool and answer through
 * lgLitmusListener, which either starts the actual login or forwards the state.
 */
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.enums.LGLitmusCmdType;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.listener.LGLitmusListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLanState;
import com.linecorp.lgcorelite.state.LGLitmusState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.linecorp.lgcorelite.util.LGLocaleUtil;
import com.linecorp.lgcorelite.util.LGResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

import org.json.JSONObject;

/**
 * Construction goes only through createInstance; the constructor is private, so each caller shares
 * the one instance kept in the static field below.
 */
public class LGCoreLite implements LGCoreLiteAPI {
	private static final String TAG = "LGCoreLite";

	/**
	 * Assigned once by createInstance and not reset by any method here, including dispose();
	 * getInstance returns null until createInstance has run.
	 */
	@Nullable
	private static LGCoreLite instance = null;
	/**
	 * Monitor shared by getInstance and createInstance so the null check and the assignment of
	 * instance happen as one step.
	 */
	private static final Object sInstanceLock = new Object[0];

	/**
	 * login() sets this to true before its litmus task starts, and only setLoginDone() sets it
	 * back to false; while it is true, pause() returns at once and resume() skips the internal
	 * litmus check.
	 */
	private static boolean isLoginActivated = false;    // check login is activated
	/**
	 * Holds the result of the last LGScc.pause(); resume() calls LGScc.resume() only while this is
	 * true and then clears it, and pause(..., true) clears it too.
	 */
	private static boolean isSccPaused      = false;    // check pause state
	/**
	 * Written by the broadcast receiver and read by pause(), which resets it after using it, so
	 * each broadcast causes at most one pause.
	 */
	private static boolean isHomeKeyPressed = false;    // home key event catcher

	/**
	 * init() fails when this is empty; initLan passes the value to LGLan on the first successful
	 * init.
	 */
	@Nullable
	private String appId;
	@Nullable
	private String logLevel;

	/**
	 * Filled on every initLineSDK call; login() and deleteAuthInfo() do nothing useful while it is
	 * null.
	 */
	@Nullable
	private LineSdkContext lineSdkContext = null;
	/**
	 * init() returns FAIL when this is null; the error paths of login, getNotice and the litmus
	 * checks report through it.
	 */
	@Nullable
	private LGCoreLiteListener lgCoreLiteListener = null;
	/**
	 * LGLan, LGLogin, LGSocialGraph and LGLitmus are each created at most once, inside init();
	 * every public method checks its module for null first.
	 */
	@Nullable
	private LGLan lgLan = null;
	@Nullable
	private LGLogin lgLogin = null;
	@Nullable
	private LGSocialGraph lgSocialGraph = null;
	@Nullable
	private LGLitmus lgLitmus = null;
	@Nullable
	private LGScc lgScc = null;
	/**
	 * Cached thread pool, so each litmus check runs off the caller's thread and threads are made
	 * only when needed; checkLitmus can therefore block without stalling the UI thread.
	 */
	private ListeningExecutorService listeningExecutorService;

	// Catch HOME key event
	private static Map<String, BroadcastReceiver> mapBroadcastReceiver = new HashMap<>();
	/**
	 * The only key used in mapBroadcastReceiver, so the map holds zero or one receiver, and its
	 * emptiness serves as the "registered" test.
	 */
	private static final String storeKey = "homekeyReceiver";

//=== KeyEvent Processing Methods ================================================================
	private LGCoreLite(Context context, String appId, String logLevel, LGCoreLiteListener lgCoreLiteListener) {
		// Runs only from createInstance while sInstanceLock is held, after
		// LGResourceUtil.initialize, which the receiver registration below relies on for
		// getContext().
		Log.d(TAG, "is called");
		this.appId = appId;
		// A null or empty level becomes "NONE"; any other string is kept as given.
		this.logLevel = TextUtils.isEmpty(logLevel) ? "NONE" : logLevel;
		this.lgCoreLiteListener = lgCoreLiteListener;

		// Wraps the pool in Guava's listening decorator; the code here only uses execute(), so no
		// futures are returned.
		this.listeningExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

		setActivityToResourceUtil(context);

        Log.i(TAG, "[-CHECK-]set broadcastReceiver (1st time)");
		// A receiver may already be in the static map, for example from an earlier process state;
		// the registration is then skipped.
		registerBroadcastReceiverForHomeKey();

		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCore Lite class의 instance가 이미 존재하는 경우 해당 instance를 return 한다.
	 *
	 */
	public static LGCoreLite getInstance() {
		// Returns null before the first createInstance call; it never creates an instance.
		synchronized(sInstanceLock) {
			Log.d(TAG, "is called.");
			return instance;
		}
	}

	/**
	 * LGCoreLite class의 instance가 없는 경우 새로운 instance를 생성한다.
	 *
	 * @param	context
	 *				앱의 Context 객체
	 * @param	appId
	 *				발급받은 app ID
	 * @param	logLevel
	 * 				로그 레벨 (비어 있으면 "NONE")
	 * @param	lgCoreLiteListener
	 * 				결과를 콜백으로 받기 위한 리스너
	 */
	public static LGCoreLiteAPI createInstance(Context context, String appId, String logLevel, LGCoreLiteListener lgCoreLiteListener) {
		// On the first call this builds the instance. On later calls the appId, logLevel and
		// listener arguments are ignored: only the activity, locale and home-key receiver are
		// refreshed, so a different appId needs a new process.
		synchronized(sInstanceLock) {
			if(instance == null) {
				// The log level is applied before the first debug line, so that line already
				// follows the requested level.
				Log.setDebugLevel(TAG, logLevel);
				Log.d(TAG, "is called. [1st] context:" + context + ", appId:" + appId + ", logLevel:" + logLevel + ", lgCoreLiteListener:" + lgCoreLiteListener);

				Log.d(TAG, "Set the target application's Context information.");
				// Must come before the constructor, whose receiver registration calls
				// LGResourceUtil.getContext().
				LGResourceUtil.initialize(context);

				instance = new LGCoreLite(context, appId, logLevel, lgCoreLiteListener);

				return instance;
			} else {
				Log.d(TAG, "LGCoreLite is already created. RE-USE!");

				// On reuse, a receiver released by pause(..., true) is registered again here.
				checkInternalFlags(context);

				return instance;
			}
		}
	}

	/**
	 * Logs the shared flags, then repeats the constructor's per-context setup, so a reused
	 * instance picks up the caller's current Activity and locale.
	 */
	private static void checkInternalFlags(Context context) {
		Log.d(TAG, "is called");
		Log.i(TAG, "isLoginActivated:" + isLoginActivated + ", isSccPaused:" + isSccPaused + ", isHomeKeyPressed:" + isHomeKeyPressed);
		Log.i(TAG, "broadcastReceiver. size:" + mapBroadcastReceiver.size());

		setActivityToResourceUtil(context);

		Log.i(TAG, "[-CHECK-]set broadcastReceiver ");
		registerBroadcastReceiverForHomeKey();

		Log.d(TAG, "is ended.");
	}

	/**
	 * Registers at most once: an existing entry in mapBroadcastReceiver stops it, so calling it
	 * from createInstance, checkInternalFlags and every resume() adds no extra receivers.
	 */
	private static void registerBroadcastReceiverForHomeKey() {
		Log.i(TAG, "create a new broadcastReceiver. Registered receiver size:" + mapBroadcastReceiver.size());
		if(mapBroadcastReceiver.isEmpty() == false) {
			Log.i(TAG, "creation is skipped. size:" + mapBroadcastReceiver.size());
			return;
		}

		BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "systemDialogReceiver.onReceive) context:" + context);
				String strAction = intent.getAction();

				// Any close-system-dialogs broadcast is treated as a home key press.
				Log.i(TAG, "systemDialogReceiver.onReceive) strAction:" + strAction);
				// The flag is static, so this anonymous receiver can set it without holding a
				// reference to the instance.
				isHomeKeyPressed = true;

				Log.i(TAG, "systemDialogReceiver.onReceive) assumed isHomeKeyPressed:" + isHomeKeyPressed);
			}
		};

		// Registers on the context kept by LGResourceUtil, the same one
		// releaseBroadcastReceiverForHomeKey later unregisters from, so both calls use one
		// context.
		LGResourceUtil.getContext().registerReceiver(
			systemDialogReceiver,
			new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
		);

		// put new receiver
		mapBroadcastReceiver.put(storeKey, systemDialogReceiver);
		Log.i(TAG, "[put]mapBroadcastReceiver- size:" + mapBroadcastReceiver.size());

		Log.i(TAG, "is called. conext:" + LGResourceUtil.getContext() + ", systemDialogReceiver:" + systemDialogReceiver);
	}

	/**
	 * Called only from pause() when isDestroy is true; with an empty map it does nothing.
	 */
	private void releaseBroadcastReceiverForHomeKey() {
		if(mapBroadcastReceiver.isEmpty()) {
			Log.i(TAG, "is empty.");
			return;
		}
		Log.i(TAG, "is not empty.");

		BroadcastReceiver registeredReceiver = mapBroadcastReceiver.get(storeKey);

		if(registeredReceiver != null) {
			Log.i(TAG, "[-CHECK-]registeredReceiver:" + registeredReceiver);

			try {
				// A failing unregister, for example when the context no longer knows the receiver,
				// is logged and swallowed, so pause() still finishes.
				LGResourceUtil.getContext().unregisterReceiver(registeredReceiver);
				Log.i(TAG, "[-CHECK-]releaseBroadcastReceiverForHomeKey: unregistered.");
			} catch (Exception e) {
				Log.e(TAG, "releaseBroadcastReceiverForHomeKey().");
			}

			// The entry is removed even when unregistering failed, so the next
			// registerBroadcastReceiverForHomeKey call makes and registers a fresh receiver.
			mapBroadcastReceiver.remove(storeKey);
			Log.i(TAG, "[remove]mapBroadcastReceiver- size:" + mapBroadcastReceiver.size());
		} else {
			Log.e(TAG, "registeredReceiver is :" + registeredReceiver);
		}
	}

	/**
	 * context가 Activity인 경우에만 LGResourceUtil에 setActivity()로 설정하고,
	 * 국가/언어 코드를 갱신한다.
	 */
	private static void setActivityToResourceUtil(Context context) {
		Log.d(TAG, "is called");

		// An Application or other non-Activity context leaves the previously stored Activity in
		// place; only the locale codes are refreshed.
		if(context instanceof Activity) {
			Log.d(TAG, "Context from Activity. setActivity!");
			LGResourceUtil.setActivity((Activity) context);
		}

		// Country and language are recomputed on every createInstance, resume and login, so they
		// follow a locale change made while the app was in the background.
		LGCoreLiteConstants.countryCode = LGLocaleUtil.getCountryCode(context);
		LGCoreLiteConstants.languageCode = LGLocaleUtil.getLanguageCode(context);

		Log.d(TAG, "countryCode:" + LGCoreLiteConstants.countryCode + ", languageCode:" + LGCoreLiteConstants.languageCode);
		Log.d(TAG, "is ended.");
	}

//=== Internal Use Methods =======================================================================
	@Override
	public LGInitState init() {
		// Checks preconditions, then lan, SDK and litmus in that order. It returns FAIL for the
		// first failure up to the SDK step, but LITMUS_FAIL when only litmus fails. Modules built
		// before a failure stay set, so calling init() again reuses them.
		Log.d(TAG, "is called.");

		if(instance == null) {
			Log.e(TAG, "LGCoreLite instance is null.");
			return LGInitState.FAIL;
		}

		if(TextUtils.isEmpty(appId)) {
			Log.e(TAG, "appId is empty.");
			return LGInitState.FAIL;
		}
		if(lgCoreLiteListener == null) {
			Log.e(TAG, "lgCoreLiteListener is null.");
			return LGInitState.FAIL;
		}

		if(!initLan()) {
			Log.e(TAG, "lan module init fail.");
			return LGInitState.FAIL;
		}

		if(!initLineSDK()) {
			Log.e(TAG, "login module init fail.");
			return LGInitState.FAIL;
		}

		if(!initLitmus()) {
			Log.e(TAG, "litmus init fail.");
			return LGInitState.LITMUS_FAIL;
		}

		Log.d(TAG, "is done.");
		return LGInitState.SUCCESS;
	}

	/**
	 * The LGLitmus object is created once with lgLitmusListener; Java field initializers run
	 * before the constructor body, so the listener already exists here. initialize() is called
	 * again on every init().
	 */
	private boolean initLitmus() {
		Log.d(TAG, "is called.");

		if(lgLitmus == null) {
			Log.i(TAG, "create LGLitmus instance");
			lgLitmus = new LGLitmus(lgLitmusListener);
		}

		if(lgLitmus.initialize() == false) {
			Log.e(TAG, "Initialization[connected] is failed.");

			return false;
		} else {
			Log.d(TAG, "initialization[connected] is successed.");
			return true;
		}
	}

	/**
	 * Cannot fail; the LGLan gets the appId and listener present on the first call.
	 */
	private boolean initLan() {
		Log.d(TAG, "is called. appId:" + appId);

		if(lgLan == null) {
			lgLan = new LGLan(appId, lgCoreLiteListener);
		}

		return true;
	}

	/**
	 * The SDK context is fetched before the manifest checks but tested for null only after them.
	 * LGLogin and LGSocialGraph keep the context from the first successful call, even if a later
	 * call stores a different one in lineSdkContext.
	 */
	private boolean initLineSDK() {
		Log.d(TAG, "is called.");

		lineSdkContext = LineSdkContextManager.getSdkContext();
		if(!checkManifestPermission()) {
			Log.e(TAG, "init Line SDK fail(Check your permissions on AndroidManifest.xml).");
			return false;
		}
		if(!checkAuthSchemeAndPhase()) {
			Log.e(TAG, "init Line SDK fail(Check your phase setting on AndroidManifest.xml).");
			return false;
		}
		if(lineSdkContext == null) {
			Log.e(TAG, "init Line SDK fail(Can not get LineSdkContext).");
			return false;
		}

		if(lgLogin == null) {
			lgLogin = new LGLogin(lineSdkContext, lgCoreLiteListener);
		}

		if(lgSocialGraph == null) {
			lgSocialGraph = new LGSocialGraph(lineSdkContext);
		}

		return true;
	}

	/**
	 * All five permission names go to LGResourceUtil.checkPermissions in one list, and its single
	 * verdict becomes the result.
	 */
	private boolean checkManifestPermission() {
		List<String> permissions = new ArrayList<>();
		permissions.add("android.permission.INTERNET");
		permissions.add("android.permission.GET_TASKS");
		permissions.add("android.permission.READ_PHONE_STATE");
		permissions.add("android.permission.ACCESS_NETWORK_STATE");
		permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

		boolean returnResult = false;
		if(LGResourceUtil.checkPermissions(permissions)) {
			Log.i(TAG, "Permissions are correct.");
			returnResult = true;
		} else {
			Log.e(TAG, "Permissions setting does not correct.");
		}

		return returnResult;
	}

	/**
	 * Only the Phase meta-data decides the result: exactly "REAL" passes, while a missing key or
	 * any other value, such as "real", fails. The AuthScheme value is only logged.
	 */
	private boolean checkAuthSchemeAndPhase() {
		String lineAuthScheme = LGResourceUtil.getMetaDataWithKey("jp.line.sdk.AuthScheme");
		String lineAuthPhase = LGResourceUtil.getMetaDataWithKey("jp.line.sdk.Phase");

		Log.d(TAG, "check AuthScheme:" + lineAuthScheme);
		Log.d(TAG, "check LineSDKPhase:" + lineAuthPhase);
		if("REAL".equals(lineAuthPhase)) {
			return true;
		}

		return false;
	}

	public String getAppId() {
		Log.i(TAG, "LGCoreLite appId:" + appId);
		return appId;
	}

	/**
	 * Resets isLoginActivated, after which pause() can pause LGScc again and resume() runs
	 * internal litmus checks again.
	 */
	public void setLoginDone() {
		Log.i(TAG, "LOGIN IS DONE");

		isLoginActivated = false;
	}

	/**
	 * Called from resume() after LGScc resumes. The answer arrives through lgLitmusListener as
	 * INTERNALCHECK and is forwarded to onLitmusState.
	 */
	private void checkInternalLitmus() {
		Log.d(TAG, "is called.");

		if(lgLitmus == null) {
			Log.e(TAG, "error! litmus instance is empty.");
			lgCoreLiteListener.onLitmusState(LGLitmusState.UNKNOWN);
			return;
		}

		listeningExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Thread. check Litmus ");

				lgLitmus.checkLitmus(LGLitmusCmdType.INTERNALCHECK);
				Log.d(TAG, "after checkInternalLitmus. cmd:" + LGLitmusCmdType.INTERNALCHECK);
			}
		});
	}

	/**
	 * Litmus 체크 요청 결과를 받기 위한 리스너
	 */
	private LGLitmusListener lgLitmusListener = new LGLitmusListener() {
		// Handles answers to LOGIN: CLEAR starts the real login and returns, the three EXIT states
		// report a failed login with a matching error code, and any other state for LOGIN causes
		// no callback. INSTANTCHECK and INTERNALCHECK answers are forwarded unchanged to
		// onLitmusState.
		@Override
		public void onResultFromLitmus(LGLitmusCmdType command, LGLitmusState state) {
			Log.i(TAG, "command:" + command.getCode() + ", state:" + state.getCode());

			if(command.equals(LGLitmusCmdType.LOGIN)) {
				if(state.equals(LGLitmusState.CLEAR)) {
					Log.i(TAG, "doLogin!");

					Log.i(TAG, "doLogin! runOnThread!");

					// 클린상태시에만 로그인 수행후 onLoginResult 호출!!
					lgLogin.login(LGResourceUtil.getActivity());
					return;
				} else if(state.equals(LGLitmusState.EXIT_CHEAT)) {
					Log.i(TAG, "detected cheat!");

					LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_DETECTED_CHEAT.getCode(), LGCoreLiteErrorMsg.LITMUS_DETECTED_CHEAT.getMsg());
					// Failed logins always carry LoginData with empty strings and a Profile of
					// four empty strings, never null, so the listener can read fields without null
					// checks.
					lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
				} else if(state.equals(LGLitmusState.EXIT_APP_MODIFICATION)) {
					Log.i(TAG, "detected app modification!");

					LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_DETECTED_APP_MODIFICATION.getCode(), LGCoreLiteErrorMsg.LITMUS_DETECTED_APP_MODIFICATION.getMsg());
					lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
				} else if(state.equals(LGLitmusState.EXIT_BLUESTACK)) {
					Log.i(TAG, "detected bluestack!");

					LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_DETECTED_BLUESTACK.getCode(), LGCoreLiteErrorMsg.LITMUS_DETECTED_BLUESTACK.getMsg());
					lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
				}
			}

			// LOGIN answers never match here, so a LOGIN result never reaches onLitmusState.
			if(command.equals(LGLitmusCmdType.INSTANTCHECK) || command.equals(LGLitmusCmdType.INTERNALCHECK)) {
				Log.i(TAG, "send litmus state:" + state);
				lgCoreLiteListener.onLitmusState(state);
			}

			Log.i(TAG, "is ended.");
		}
	};
//=== External Use Methods =======================================================================

	@Override
	public void resume(Context context) {
		// Refreshes the activity, locale and receiver every time, but touches LGScc only when the
		// last pause() succeeded.
		Log.d(TAG, "is called. context:" + context);
		Log.d(TAG, "is called. context:" + LGResourceUtil.getContext() + ", isSccPaused:" + isSccPaused + ", isLoginActivated:" + isLoginActivated + ", isHomeKeyPressed:" + isHomeKeyPressed);

		setActivityToResourceUtil(context);

		registerBroadcastReceiverForHomeKey();

		if(isSccPaused == true) {
			Log.i(TAG, "NoThread) scc resume start.");
			// Example: the user presses home, the broadcast sets isHomeKeyPressed, pause() pauses
			// LGScc and sets isSccPaused to true; on return this branch resumes LGScc and starts
			// an internal litmus check.
			boolean resumeSuccessed = LGScc.resume();

			// Cleared whatever resumeSuccessed is, so a failed resume is not retried on the next
			// resume().
			isSccPaused = false;

			Log.i(TAG, "NoThread) scc resume. current sccPaused(" + isSccPaused + "), resumeSuccessed:" + resumeSuccessed);

			// No internal check while a login is running, since the LOGIN litmus check is already
			// in progress.
			if(isLoginActivated == false) {
				Log.i(TAG, "checkInternalLitmus!! isLoginActivated:" + isLoginActivated);

				checkInternalLitmus();
			}
		}
	}

	@Override
	public void pause(Context context, boolean isDestroy) {
		// Pauses LGScc only when the screen is off, the activity is being destroyed, or a
		// close-system-dialogs broadcast arrived; a plain pause, such as another activity of the
		// app coming forward, leaves it running.
		Log.d(TAG, "is called. context:" + context);
		Log.d(TAG, "is called. context:" + LGResourceUtil.getContext() + ", isSccPaused:" + isSccPaused + ", isLoginActivated:" + isLoginActivated + ", isHomeKeyPressed:" + isHomeKeyPressed
				+ ", isDestroy:" + isDestroy);

		// Covers the case where the login UI pushes the game into the background.
		if(isLoginActivated) {
			Log.d(TAG, "------------ isLoginActivated:" + isLoginActivated);

			return;
		}

		PowerManager powerManager = (PowerManager) LGResourceUtil.getContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn =  powerManager.isScreenOn();
		if(isScreenOn == false || isDestroy || isHomeKeyPressed) {
			Log.d(TAG, "------------ isScreenOn(Lock Key):" + (!isScreenOn));
			Log.d(TAG, "------------ asumed home key is pressed. isHomeKeyPressed:" + isHomeKeyPressed);
			Log.d(TAG, "------------ back key is pressed. isDestroy:" + isDestroy);
		} else {
			return;
		}

		boolean pauseSuccessed = LGScc.pause();

		Log.d(TAG, "Thread) scc pause. isSccPaused:" + isSccPaused + ", pauseSuccessed:" + pauseSuccessed);
		// Records whether the pause took effect, so resume() only resumes what was actually
		// paused.
		isSccPaused = pauseSuccessed;

		if(isHomeKeyPressed) {
			Log.i(TAG, "user home key is catched. reset homeKeyPressed flag.");
			// The flag is consumed here, so a later ordinary pause with the screen on will not
			// pause LGScc.
			isHomeKeyPressed = false;
		}

		if(isDestroy) {
			// After a destroy, the next resume() must not call LGScc.resume(), and the receiver is
			// released until resume() or createInstance registers it again.
			isSccPaused = false;
			releaseBroadcastReceiverForHomeKey();
		}
	}

	/**
	 * 로그인을 요청한다.
	 *
	 * @param    activity
	 *                android.app.Activity 객체
	 */
	@Override
	public void login(Activity activity) {
		// Each missing piece (SDK context, login module, litmus module) is reported as a failed
		// login with INTERNAL_ERROR instead of throwing.
		Log.d(TAG, "is called.");

		if(lineSdkContext == null) {
			Log.e(TAG, "error! lineSdkContext is null.");
			lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), LGErrorResponse.create(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg()));
			return;
		}
		if(lgLogin == null) {
			Log.e(TAG, "error! lgLogin instance is empty.");
			lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), LGErrorResponse.create(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg()));
			return;
		}
		if(lgLitmus == null) {
			Log.e(TAG, "error! lgLitmus instance is empty.");
			lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), LGErrorResponse.create(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg()));
			return;
		}

		// Stores the Activity that lgLitmusListener later hands to lgLogin.login when the check
		// returns CLEAR.
		setActivityToResourceUtil(activity);
		// do not pause(suspend) until login job working done.
		isLoginActivated = true;

		// The login itself starts only if the LOGIN litmus check returns CLEAR; this method
		// returns before that happens.
		listeningExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Thread. check Litmus ");

				lgLitmus.checkLitmus(LGLitmusCmdType.LOGIN);
				Log.d(TAG, "after checkInternalLitmus. cmd:" + LGLitmusCmdType.LOGIN);
			}
		});

		Log.d(TAG, "is ended.");
	}

	/**
	 * 계정 정보를 삭제한다.
	 */
	@Override
	public void deleteAuthInfo() {
		// Gives no callback in either the error case or the success case; it returns silently when
		// init() has not built the login module.
		Log.d(TAG, "is called.");

		if(lineSdkContext == null) {
			Log.e(TAG, "error! lineSdkContext is null.");
			return;
		}
		if(lgLogin == null) {
			Log.e(TAG, "error! lgLogin instance is empty.");
			return;
		}

		lgLogin.logout();

		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCoreLiteSocialGraphListener 프로필 조회 결과를 받기 위한 리스너
	 */
	@Override
	public void getMyProfile(LGCoreLiteSocialGraphListener lgSocialGraphListener) {
		// With a null listener nothing is reported at all; a missing module gives INTERNAL_ERROR
		// with an empty Profile.
		Log.d(TAG, "is called. lgSocialGraphListener:" + lgSocialGraphListener);

		if(lgSocialGraphListener == null) {
			Log.e(TAG, "error! lgSocialGraphListener is null.");
			return;
		}
		if(lgSocialGraph == null) {
			Log.e(TAG, "error! lgSocialGraph is empty.");
			lgSocialGraphListener.onGetMyProfileAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(), new Profile("", "", "", ""));
			return;
		}

		lgSocialGraph.getMyProfile(lgSocialGraphListener);

		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCoreLiteSocialGraphListener 친구목록 조회 결과를 받기 위한 리스너
	 */
	@Override
	public void getMyFriends(LGGetFriendsRequestModel lgGetFriendsRequestModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
		// The listener is checked first because every other error needs it; a null request gives
		// INVALID_INPUT_PARAM before the module check, with an empty Users of zero counts.
		Log.d(TAG, "is called. lgGetFriendsRequestModel:" + lgGetFriendsRequestModel + ", lgSocialGraphListener:" + lgSocialGraphListener);

		if(lgSocialGraphListener == null) {
			Log.e(TAG, "error! lgSocialGraphListener is null.");
			return;
		}
		if(lgGetFriendsRequestModel == null) {
			Log.e(TAG, "error! lgGetFriendsRequestModel is null.");
			lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(), LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(), new Users(0, 0, 0, 0, new ArrayList<Profile>()));
			return;
		}
		if(lgSocialGraph == null) {
			Log.e(TAG, "error! lgSocialGraph is empty.");
			lgSocialGraphListener.onGetMyFriendsAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(), new Users(0, 0, 0, 0, new ArrayList<Profile>()));
			return;
		}

		lgSocialGraph.getMyFriends(lgGetFriendsRequestModel, lgSocialGraphListener);

		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCoreLiteSocialGraphListener 친구목록 조회 결과를 받기 위한 리스너
	 */
	@Override
	public void getMyGameFriends(LGGetFriendsRequestModel lgGetFriendsRequestModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
		// Same checks and empty Users shape as getMyFriends, but reported through
		// onGetMyGameFriendsAsyncComplete.
		Log.d(TAG, "is called. lgGetFriendsRequestModel:" + lgGetFriendsRequestModel + ", lgSocialGraphListener:" + lgSocialGraphListener);

		if(lgSocialGraphListener == null) {
			Log.e(TAG, "error! lgSocialGraphListener is null.");
			return;
		}
		if(lgGetFriendsRequestModel == null) {
			Log.e(TAG, "error! lgGetFriendsRequestModel is null.");
			lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(), LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(), new Users(0, 0, 0, 0, new ArrayList<Profile>()));
			return;
		}
		if(lgSocialGraph == null) {
			Log.e(TAG, "error! lgSocialGraph is empty.");
			lgSocialGraphListener.onGetMyGameFriendsAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(), new Users(0, 0, 0, 0, new ArrayList<Profile>()));
			return;
		}
		lgSocialGraph.getMyGameFriends(lgGetFriendsRequestModel, lgSocialGraphListener);

		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCoreLiteSocialGraphListener 메시지 전송 결과를 받기 위한 리스너
	 */
	@Override
	public void sendMessage(LGSendMessageModel lgSendMessageModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
		// Errors here carry only a code and a message, since the send callback has no data
		// argument.
		Log.d(TAG, "is called. lgSendMessageModel:" + lgSendMessageModel + ", lgSocialGraphListener:" + lgSocialGraphListener);

		if(lgSocialGraphListener == null) {
			Log.e(TAG, "error! lgSocialGraphListener is null.");
			return;
		}
		if(lgSendMessageModel == null) {
			Log.e(TAG, "error! lgSendMessageModel is null.");
			lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(), LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg());
			return;
		}
		if(lgSocialGraph == null) {
			Log.e(TAG, "error! lgSocialGraph is empty.");
			lgSocialGraphListener.onSendMessageAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg());
			return;
		}

		lgSocialGraph.sendMessage(lgSendMessageModel, lgSocialGraphListener);

		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCoreLiteSocialGraphListener 프로필 메시지 일괄 조회 결과를 받기 위한 리스너
	 */
	@Override
	public void getProfiles(LGGetProfilesRequestModel lgGetProfilesRequestModel, LGCoreLiteSocialGraphListener lgSocialGraphListener) {
		// A null request is rejected before the module check, so INVALID_INPUT_PARAM takes
		// precedence over INTERNAL_ERROR.
		Log.d(TAG, "is called. lgGetProfilesRequestModel:" + lgGetProfilesRequestModel + ", lgSocialGraphListener:" + lgSocialGraphListener);

		if(lgSocialGraphListener == null) {
			Log.e(TAG, "error! lgSocialGraphListener is null.");
			return;
		}
		if(lgGetProfilesRequestModel == null) {
			Log.e(TAG, "error! lgGetProfilesRequestModel is null.");
			lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.INVALID_INPUT_PARAM.getCode(), LGCoreLiteErrorMsg.INVALID_INPUT_PARAM.getMsg(), new Users(0, 0, 0, 0, new ArrayList<Profile>()));
			return;
		}
		if(lgSocialGraph == null) {
			Log.e(TAG, "error! lgSocialGraph is empty.");
			lgSocialGraphListener.onGetProfilesAsyncComplete(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg(), new Users(0, 0, 0, 0, new ArrayList<Profile>()));
			return;
		}

		lgSocialGraph.getProfiles(lgGetProfilesRequestModel, lgSocialGraphListener);

		Log.d(TAG, "is ended.");
	}

	/**
	 * 루팅 및 게임 위변조, 치팅 툴 사용 프로세스를 탐지한다.
	 */
	@Override
	public void detectRootingAndGameCheating() {
		// Runs an INSTANTCHECK on the pool; lgLitmusListener forwards its state to onLitmusState,
		// and a missing module gives UNKNOWN at once.
		Log.d(TAG, "is called.");

		if(lgLitmus == null) {
			Log.e(TAG, "error! litmus instance is empty.");
			lgCoreLiteListener.onLitmusState(LGLitmusState.UNKNOWN);
			return;
		}

		listeningExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Thread. check Litmus ");

				lgLitmus.checkLitmus(LGLitmusCmdType.INSTANTCHECK);
				Log.d(TAG, "after detectRootingAndGameCheating. cmd:" + LGLitmusCmdType.INSTANTCHECK);
			}
		});

		Log.d(TAG, "is ended.");
	}

	/**
	 * 공지 데이터를 조회한다.
	 *
	 * @param    requestToServer
	 *                true이면 서버에 새로 요청한다.
	 */
	@Override
	public void getNotice(boolean requestToServer) {
		// Without the lan module the listener gets UNKNOWN, an empty JSONObject and
		// INTERNAL_ERROR; otherwise the request and its reply are left to LGLan.
		Log.d(TAG, "is called.");

		if(lgLan == null) {
			Log.e(TAG, "error! lan instance is empty.");
			lgCoreLiteListener.onNoticeResult(LGLanState.UNKNOWN, new JSONObject(), LGErrorResponse.create(LGCoreLiteError.INTERNAL_ERROR.getCode(), LGCoreLiteErrorMsg.INTERNAL_ERROR.getMsg()));
		} else {
			lgLan.getNotice(requestToServer);

			Log.d(TAG, "is ended.");
		}
	}

	/**
	 * Litmus 모듈의 instance를 해제한다.
	 */
	@Override
	public void dispose() {
		// Only the litmus module is disposed; the instance, the other modules, the executor and
		// the receiver stay as they are, and lgLitmus is not set to null.
		Log.d(TAG, "is called.");

		if(lgLitmus != null) {
			lgLitmus.dispose();
		}

		Log.d(TAG, "is ended.");
	}

	/**
	 * Before init() has created LGLitmus the user id is dropped with a log line; it is not stored
	 * for later.
	 */
	public void setUserIdToLitmus(String userId) {
		if(lgLitmus == null) {
			Log.e(TAG, "Error! litmus instance is empty");
			return;
		}

		lgLitmus.setUserId(userId);

		Log.d(TAG, "is ended.");
	}
}
