/*
 * Hosts the game as a Cocos2d-x activity. It loads the native audio and game libraries, forwards
 * each lifecycle event to the optional PlatformInterface that GemsManager holds, and owns an
 * optional billing helper, a screen wake lock and a repeating audio tick. Native code calls back
 * into Java by posting Messages whose what is one of the JNI_ codes to the Handler from
 * getJniHandler. That Handler is built on the main thread in onCreate and routes each message to
 * billing, push registration, web views or the platform plugin. Calls into the engine go the other
 * way through runOnGLThread. onCreate must run first to build the handlers and set the static
 * instance, and onGemsDestroy tears them down again.
 */
package com.telrevel.vikingwars.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;

import com.telrevel.vikingwars.gcm.GemsGCMHelper;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;
import com.telrevel.vikingwars.utils.GemsWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

import platforms.ActivitySplashEntry;

/**
 * runOnGLThread is inherited from Cocos2dxActivity. Engine calls such as restartGame and
 * refreshUserData are always wrapped in it so they run on the GL thread rather than the UI thread.
 */
public class Gems extends Cocos2dxActivity {
    static final String TAG = "Gems";
    public static boolean ms_bFirstPayment = false;
    
    /**
     * These codes are matched against msg.what in m_jniHandler. Any code without its own case
     * falls through to default and goes to the platform plugin's handleJniMessage. That includes
     * the 1 to 9 group, 302, 503, 510 to 515, 600 to 603, 700 to 706 and 910.
     */
    public static final int JNI_BILLING_BUY = 11;
    public static final int JNI_BILLING_VERIFY_PURCHASE_RESULT = 12;
    public static final int JNI_BILLING_CHECK_INVENTORY = 13;
    public static final int JNI_BILLING_GIFT = 14;
    public static final int JNI_BILLING_VERIFY_PURCHASE_RESULT_GIFT = 15;
    public static final int JNI_BILLING_BUY_IN_POPUPSHOP = 16;
    public static final int JNI_BILLING_VERIFY_PURCHASE_RESULT_IN_POPUPSHOP = 17;
    public static final int JNI_GCM_REGISTER = 21;
    public static final int JNI_GCM_UNREGISTER = 22;
    public static final int JNI_SET_SESSION_ID = 23;
    public static final int JNI_WAKE_LOCK_ON = 101;
    public static final int JNI_WAKE_LOCK_OFF = 102;
    public static final int JNI_MOVE_TO_REVIEW_PAGE = 103;
    public static final int JNI_APP_OPEN_UPDATE_URI = 100;
    public static final int JNI_CLICK_HELP_MSG = 31;
    public static final int JNI_CLICK_OFFICIAL_PAGE = 32;
    public static final int JNI_CLICK_SEND_MAIL = 33;
    public static final int JNI_CLICK_NOTICE = 34;
    public static final int JNI_MOVE_TO_EVENT_PAGE = 201;
    public static final int JNI_MOVE_TO_EVENT_WINNER_PAGE = 202;
    public static final int JNI_OPEN_WEB_ON_WEBVIEW = 203;
    public static final int JNI_OPEN_WEB_ON_BRAWSER = 204;
    public static final int JNI_INVOKE_CUSTOM_ACTION = 300;
    public static final int JNI_LOGOUT_CN = 302;
    public static final int JNI_LOGIN_FAILED_CN = 303;
    public static final int JNI_ON_GAME_START = 900;
    public static final int JNI_ON_TRACKING_EVENT = 910;
    public static final int JNI_ON_OPEN_EXIT_GAME_DIALOG = 991;
    public static final int JNI_ON_CANCEL_EXIT_GAME_DIALOG = 992;
    public static final int JNI_ON_LOGOUT = 998;
    public static final int JNI_ON_GAME_EXIT = 999;
    public static final int JNI_KAKAO_LOGOUT = 1;
    public static final int JNI_KAKAO_UNREGISTER = 2;
    public static final int JNI_KAKAO_INVITE = 3;
    public static final int JNI_KAKAO_ON_SUCCESS_GIVE_GEM = 4;
    public static final int JNI_KAKAO_REFRESH_FRIENDS = 5;
    public static final int JNI_KAKAO_GET_FRIENDS = 6;
    public static final int JNI_KAKAO_SEND_MESSAGE = 7;
    public static final int JNI_KAKAO_INVALID_ACCESS_TOKEN = 9;
    public static final int JNI_CN_QH360_QUIT_DIALOG = 401;
    public static final int JNI_CN_QH360_SESSION_REFRESH = 402;
    public static final int JNI_CN_ND_ENTER_PLATFORM = 411;
    public static final int JNI_CN_ND_ENTER_APP_BBS = 412;
    public static final int JNI_CN_ND_FINALIZE_PAYMENT_CALLBACK = 413;
    public static final int JNI_CN_UC_USER_CENTER = 421;
    public static final int JNI_NSTORE_REQUEST_PAYMENT = 600;
    public static final int JNI_NSTORE_REQUEST_PAYMENT_RESULT = 601;
    public static final int JNI_NSTORE_CHECK_NOT_PROCESS_PAYMENT = 602;
    public static final int JNI_NSTORE_CLEAR_PAYMENT_SEQ = 603;
    public static final int JNI_5ROCKS_USER_ID = 702;
    public static final int JNI_5ROCKS_USER_LEVEL = 703;
    public static final int JNI_5ROCKS_USER_FRIEND_COUNT = 704;
    public static final int JNI_5ROCKS_USER_CUSTOM_COHORT = 705;
    public static final int JNI_5ROCKS_TRACK_PURCHASE = 706;
    public static final int JNI_PLATFORM_REFRESH_FRIEND_INFO = 513;
    public static final int JNI_PLATFORM_INVALID_ACCESS_TOKEN = 510;
    public static final int JNI_PLATFORM_LOGOUT = 511;
    public static final int JNI_PLATFORM_UNREGISTER = 512;
    public static final int JNI_PLATFORM_INVITE = 514;
    public static final int JNI_PLATFORM_SEND_MESSAGE = 515;
    public static final int JNI_PLATFORM_IAB_INDETERMINATION = 503;
    public static final int JNI_GEMCOIN_BILLING_BUY = 700;
    public static final int JNI_GEMCOIN_BILLING_GIFT = 701;
    public static final int JNI_BILLING_PLATFORM = 501;
    public static final int JNI_BILLING_PLATFORM_CHECK_RECEIPT_RESULT = 502;
    
    /**
     * Stays null unless the useGooglePlayIAB config flag is true. Every billing message and
     * onActivityResult checks it first, so billing requests are silently dropped when it is off.
     */
    private GemsBilling m_billing = null;
    /**
     * Set in onCreate and cleared in onGemsDestroy. Both getInstance and the handler cases that
     * pass m_kGems as a Context see null outside that window.
     */
    private static Gems m_kGems;
    /**
     * Created in onCreate and set to null in onGemsDestroy. Callers of getJniHandler must check
     * for null before and after that lifetime.
     */
    private Handler m_jniHandler = null;
    
    /**
     * Non-null exactly while a lock is held. The two wake-lock helpers use that to make acquire
     * and release idempotent.
     */
    private PowerManager.WakeLock m_wakeLock = null;

    /**
     * Drives the audio update loop by re-posting message 0 to itself. onGemsDestroy removes
     * message 0 to stop it.
     */
    private Handler m_UpdateHandler = null;
    
    private boolean m_Background = false;
    
    /**
     * Cleared in onStop only when the process has really left the foreground, then set again in
     * onResume. This lets onAppForeground fire once per return from the background instead of on
     * every resume.
     */
    private boolean isAppForeground = true;
    
    /**
     * Written by the push-registration and session messages from native code, and read back
     * through getSessionId.
     */
    private String m_strSessionId = null;
    
    
    static {
        // Runs when the class is first initialized, so all three libraries are loaded before any
        // native method below can be called.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("game");
    }
    
    /**
     * These are implemented in the loaded game library. The ones that touch the engine are invoked
     * only from runOnGLThread runnables.
     */
    public static native void gotoLogoutScene();
    private native void onFirstLogin();
    public static native void restartGame();
    public static native void exitGame();
    private native void refreshUserData();
    
    
    @Override
    protected void onStop() {
        super.onStop();

        // onStop also runs when another activity of this app covers the game. Checking process
        // importance keeps isAppForeground true in that case.
        if (!isAppOnForeground()) {
            isAppForeground = false;
        }
        GemsManager.getInstance().onGemsStop();
        
        // The plugin receives both the application-context hook and the activity-level hook, in
        // that order. onStart, onRestart, onPause and onDestroy follow the same pattern.
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onStopActivity(getApplicationContext());
        	platform.onStop_(this);
        }
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onStartActivity(getApplicationContext());
        	platform.onStart_(this);
        }
    }
    
    
    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onRestartActivity(getApplicationContext());
        	platform.onRestart_(this);
        }
    }
    
    
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // gems 전체에서 getIntent() 함수를 사용해서 최신 intent 얻게 하기 위해서 써준다.
        setIntent(intent);
        // The plugin gets the new intent after setIntent, so getIntent inside the plugin already
        // returns it.
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onNewIntent(intent);
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onResumeActivity(getApplicationContext());
        	platform.onResumeGemsActivity(getApplicationContext());
        	platform.onResume_(this);
        }
        // This runs after the plugin's resume hooks. Billing inventory checks and deep-link
        // handling therefore see a plugin that has already resumed.
        onGemsResume();
        // Re-registers this activity as current on every resume. It passes the static m_kGems, so
        // it registers null if onGemsDestroy has already run.
        GemsManager.getInstance().setCurrentActivity(m_kGems);
        
        // Restart is requested from the plugin on each resume. The engine restart itself is
        // deferred to the GL thread.
        if(platform != null && platform.needGemsRestart()) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "restartGame");
                    restartGame();
                }
            });
        }
        
        // isAppForeground is false only after an onStop that found the process in the background.
        // The callback is posted to the UI thread and the flag is reset first, so a second resume
        // does not repeat it.
        if (!isAppForeground) {
            isAppForeground = true;
            Log.d(TAG, "onAppForeground()");
            runOnUiThread(new Runnable() {
                public void run() {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.onAppForeground();
                    }
                }
            });
        }
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onPauseActivity();
        	platform.onPause_(this);
        }
        
    }
    
    
    /**
     * Called from onResume. It re-checks billing inventory, consumes one deep link from the
     * current intent, and triggers a data refresh either from that link or from GemsManager's
     * pending-refresh flag.
     */
    public void onGemsResume() {
        
        // Each resume re-checks inventory, so purchases that finished while the game was paused
        // are picked up.
        if (m_billing != null) {
            Log.d(TAG, "onGemsResume.");
            m_billing.checkInventory();
        }
        
        // IN-APP Intent
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // A deep link may carry refresh, and a friend_kakao_id with kakao_msg pair; each
                // part is handled independently.
                String refresh = uri.getQueryParameter("refresh");
                String friendKakaoId = uri.getQueryParameter("friend_kakao_id");
                String kakaoMsg = uri.getQueryParameter("kakao_msg");
                // Both values must be at least two characters long. A link with kakao_msg=a, for
                // example, sends nothing.
                if (friendKakaoId != null && kakaoMsg != null && 1 < friendKakaoId.length() && 1 < kakaoMsg.length()) {
                    // For an encoded query refresh=true&kakao_msg=a%2Bb, the pattern keeps only
                    // a%2Bb and decoding it gives a+b. The message is sent only when kakao_msg is
                    // present, so the pattern always finds it.
                    try {
                        // getQueryParameter has decoded the text already; the raw value is decoded once
                        kakaoMsg = URLDecoder.decode(uri.getEncodedQuery().replaceFirst("^(?:.*?&)?kakao_msg=([^&]*).*$", "$1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        kakaoMsg = null;
                    }
                    
                    // A decoding failure leaves kakaoMsg null, and then no message is sent to the
                    // plugin.
                    if (kakaoMsg != null) {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.sendPlatformMessage(friendKakaoId, kakaoMsg);
                        }
                    }
                }
                
                // The comparison ignores case, so refresh=TRUE also triggers a refresh; any other
                // value is ignored.
                if (refresh != null && refresh.equalsIgnoreCase("true")) {
                    Log.d(TAG, "refresh == true");
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "refreshUserData");
                            refreshUserData();
                        }
                    });
                }
            }
            
            // The data is replaced with an empty Uri after handling, so the next resume does not
            // process the same link again. A new link arrives only through onNewIntent replacing
            // the intent.
            getIntent().setData(Uri.EMPTY);
        }
        
        // The flag is cleared before the refresh is posted, so one pending request causes exactly
        // one refreshUserData call.
        if (GemsManager.getInstance().isNeedRefresh()) {
            Log.d(TAG, "refresh");
            GemsManager.getInstance().setNeedRefresh(false);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "refreshUserData");
                    refreshUserData();
                }
            });
        }
    }
    
    
    @SuppressLint("HandlerLeak") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If any of the three server settings is empty, the activity hands over to the splash
        // entry without an animation and returns early. In that case no handler, billing, wake
        // lock or static instance is set up.
        if((TextUtils.isEmpty(GemsConfig.getServerSet())) || (TextUtils.isEmpty(GemsConfig.getBaseUrlMaster())) || (TextUtils.isEmpty(GemsConfig.getBaseUrlCheat()))) {
            // 게임 실행 중 필요한 정보가 없으면 게임을 죽이고 다시 런석션부터 시작
            Intent intent = new Intent(this, ActivitySplashEntry.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
            return;
        }
                
        // This keeps the display on from the window side, independently of the wake lock taken
        // further down.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        String version = GemsConfig.getProperty("version.sound");
        // The dialog text is looked up by resource name at runtime. It is read before the copy so
        // it is ready if copyResource fails.
        String msg = getString(getResources().getIdentifier("out_of_memory", "string", getPackageName()));
        boolean bResult =  FModAudioPlayer.sharedPlayer().copyResource(this, getFilesDir().getAbsolutePath(), version);
        
        // On failure an alert is shown whose OK button kills the whole process. onCreate itself
        // continues past this point.
        if(!bResult) {
          AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(msg);
            bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();        
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            Log.d(TAG, "Showing alert dialog: " + "Hello World");
            bld.create().show();
        }

        // The audio player is initialized with the same files directory the resources were copied
        // into.
        FModAudioPlayer.sharedPlayer().onCreate(getFilesDir().getAbsolutePath());
        
        
        
        String langCode = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "Gems::onCreate() - System Locale : " + langCode);
        
        // The current activity and the static instance are both set before the handlers exist.
        // Code that gets the instance early may therefore still see a null getJniHandler.
        GemsManager.getInstance().setCurrentActivity(this);
        
        m_kGems = this;
        
        // Passing null starts at getCacheDir. It removes every file under it recursively but
        // leaves the directories themselves.
        clearApplicationCache(null);
        
        // The Handler is created on the main thread, so every case below runs on the UI thread no
        // matter which thread posted the message. Each case casts msg.obj to the type its sender
        // must supply.
        m_jniHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Gift and pop-up-shop purchases take a Pair of String and Integer. The plain buy
                // takes a bare String.
                case JNI_BILLING_BUY_IN_POPUPSHOP:
                    if (m_billing != null) {
                        m_billing.buyInPopupShop(((Pair<String, Integer>) msg.obj).first,
                                ((Pair<String, Integer>) msg.obj).second);
                    }
                    
                    break;
                case JNI_BILLING_BUY: {
                    if (m_billing != null) {
                        m_billing.buy((String) msg.obj);
                    }
                    
                    break;
                }
                // All three verify-result codes take a Pair of Integer result and String. They
                // differ only in which billing method receives it.
                case JNI_BILLING_VERIFY_PURCHASE_RESULT_IN_POPUPSHOP:
                    if (m_billing != null) {
                        Integer result2 = (Integer) ((Pair<Integer, String>) msg.obj).first;
                        m_billing.verifyPurchaseResultInPopupShop(result2, (String) ((Pair<Integer, String>) msg.obj).second);
                    }
                    break;
                case JNI_BILLING_GIFT:
                    if (m_billing != null) {
                        m_billing.gift(((Pair<String, Integer>) msg.obj).first,
                                ((Pair<String, Integer>) msg.obj).second);
                    }
                    
                    break;
                case JNI_BILLING_VERIFY_PURCHASE_RESULT_GIFT:
                    if (m_billing != null) {
                        Integer result3 = (Integer) ((Pair<Integer, String>) msg.obj).first;
                        m_billing.verifyPurchaseResultGift(result3, (String) ((Pair<Integer, String>) msg.obj).second);
                    }
                    break;
                case JNI_BILLING_VERIFY_PURCHASE_RESULT:
                    if (m_billing != null) {
                        Integer result = (Integer) ((Pair<Integer, String>) msg.obj).first;
                        m_billing.verifyPurchaseResult(result, (String) ((Pair<Integer, String>) msg.obj).second);
                    }
                    
                    break;
                case JNI_BILLING_CHECK_INVENTORY: {
                    if (m_billing != null) {
                        m_billing.checkInventory();
                    }
                    
                    break;
                }
                // Register and unregister store the session id carried in msg.obj before calling
                // the push helper.
                case JNI_GCM_REGISTER: {
                    setSessionId((String) msg.obj);
                    
                    final GemsGCMHelper gcmHelper = GemsGCMHelper.getInstance(Gems.this);
                    gcmHelper.register();
                    break;
                }
                case JNI_GCM_UNREGISTER: {
                    setSessionId((String) msg.obj);
                    
                    final GemsGCMHelper gcmHelper = GemsGCMHelper.getInstance(Gems.this);
                    gcmHelper.unregister();
                    break;
                }
                // A new session id triggers push registration only when the helper reports it was
                // never registered.
                case JNI_SET_SESSION_ID: {
                    setSessionId((String) msg.obj);
                    
                    final GemsGCMHelper gcmHelper = GemsGCMHelper.getInstance(Gems.this);
                    if (gcmHelper.notRegisteredEver()) {
                        gcmHelper.register();
                    }

                    break;
                }
                case JNI_APP_OPEN_UPDATE_URI: {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.openUpdateUri(m_kGems, GemsManager.getInstance().getPackageName());
                    }
                    
                    break;
                }
                case JNI_WAKE_LOCK_ON:
                    turnOnWakeLock();
                    break;
                case JNI_WAKE_LOCK_OFF:
                    turnOffWakeLock();
                    break;
                
                case JNI_ON_GAME_START:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.onGameStart();
                    }
                    
                    break;
                }
                
                case JNI_ON_OPEN_EXIT_GAME_DIALOG:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.onOpenExitDialog();
                    }
                    
                    break;
                }
                case JNI_ON_CANCEL_EXIT_GAME_DIALOG:
                {
                	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.onCancelExitDialog(getApplicationContext());
                    }
                    
                    break;
                }
                
                // Clears stored push registration history before the plugin's logout hook runs.
                case JNI_ON_LOGOUT:
                {
                    GemsGCMHelper.getInstance(m_kGems).clearRegistrationHistory();
                    
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.onLogout();
                    } 
                    
                    break;
                }
                
                // msg.obj is a Boolean telling the plugin whether the exit comes from a logout.
                case JNI_ON_GAME_EXIT:
                {
                    final Boolean isLogout = (Boolean)msg.obj;
                    
                    // Platform 플러그인에서 게임 종료 시 callback이 필요한 경우
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	// When a plugin exists, the teardown and native exitGame run only when the
                    	// plugin calls back. Without a plugin they run right away, so the order is
                    	// always onGemsDestroy first, then exitGame.
                    	platform.onGameExit(isLogout, new PlatformInterface.OnGameExitCallback() {
							@Override
							public void callback() {
								onGemsDestroy();
								exitGame();
							}
						});
                    } else {
                        onGemsDestroy();
                        exitGame();
                    }
                    
                    break;
                }
                
                // Several platform-specific codes map onto fixed custom-action numbers: 101 for
                // the user-center and platform entry, 102 for the app board and 103 for the quit
                // dialog.
                case JNI_CN_UC_USER_CENTER:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                        platform.invokeCustomAction(101);
                    }
                    
                    break;
                }
                
                case JNI_CN_ND_FINALIZE_PAYMENT_CALLBACK:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.billingResult(m_kGems, ((Integer) ((Pair<Integer, String>) msg.obj).first), (String) ((Pair<Integer, String>) msg.obj).second);
                    }
                    
                    break;
                }
                
                case JNI_CN_ND_ENTER_APP_BBS:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.invokeCustomAction(102);
                    }
                    
                    break;
                }
                
                case JNI_CN_ND_ENTER_PLATFORM:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.invokeCustomAction(101);
                    }
                    
                    break;
                }
                
                case JNI_CN_QH360_QUIT_DIALOG:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.invokeCustomAction(103);
                    }
                    
                    break;
                }
                
                case JNI_CN_QH360_SESSION_REFRESH:
                {
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	// msg.obj must be a HashMap of Strings here. It is passed to custom action
                    	// 111 as its parameters.
                    	platform.invokeCustomAction(111, (HashMap<String, String>)msg.obj);
                    }
                    break;
                }
                
                // The generic route takes a Pair of Integer action code and Object parameter, and
                // forwards both unchanged to invokeCustomAction.
                case JNI_INVOKE_CUSTOM_ACTION:
                {
                    Log.d(TAG, "JNI_INVOKE_CUSTOM_ACTION");
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.invokeCustomAction(((Pair<Integer, Object>) msg.obj).first.intValue(), ((Pair<Integer, Object>) msg.obj).second);
                    }
                    
                    break;
                }
                
                case JNI_LOGIN_FAILED_CN:
                {
                    Log.d(TAG, "JNI_LOGIN_FAILED_CN");
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.onLoginFailed(m_kGems);
                    }
                    
                    break;
                }
                
                // The URL is built by plain concatenation of the master base URL, the url.help
                // property and the local language, with no separator added. The notice and support
                // pages follow the same pattern.
                case JNI_CLICK_HELP_MSG: {
                    String url = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.help") + GemsConfig.getLocalLanguage(m_kGems);
                    GemsWebView webView = new GemsWebView(m_kGems, url, GemsResource.getStringId(m_kGems, "title_help"));
                    webView.show();
                    
                    break;
                }
                
                case JNI_CLICK_OFFICIAL_PAGE:
                    // CN targets go through a platform custom action
                	String targetName = GemsConfig.getString("target");
                    // The three listed targets all open custom action 101. Every other target asks
                    // the plugin to open its official page.
                    if (targetName.equals("cn.qh360")) {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.invokeCustomAction(101);
                        }
                        break;
                    } else if (targetName.equals("cn.nd")) {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.invokeCustomAction(101);
                        }
                        break;
                    } else if (targetName.equals("cn.uc")) {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.invokeCustomAction(101);
                        }
                        break;
                    } else {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.openOfficialPage(m_kGems);
                        }
                        break;
                    }
                    
                case JNI_CLICK_SEND_MAIL:
                    // CN - send mail action
                    String targetName2 = GemsConfig.getString("target");
                    // For example cn.nd opens custom action 103, cn.uc matches the cn. prefix and
                    // opens the support web view, and a non-cn target leaves the message to the
                    // plugin.
                    if (targetName2.equals("cn.nd")) {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.invokeCustomAction(103);
                        }
                    } else if (targetName2.matches("^cn\\..*")) {
                        String url = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.support") + GemsConfig.getLocalLanguage(m_kGems);
                        GemsWebView webView = new GemsWebView(m_kGems, url, GemsResource.getStringId(m_kGems, "title_support"));
                        webView.show();
                    } else {
                        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                        if(platform != null) {
                        	platform.handleJniMessage(msg);
                        }
                    }
                    
                    break;
                    
                case JNI_CLICK_NOTICE: {
                    String url = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.notice") + GemsConfig.getLocalLanguage(m_kGems);
                    GemsWebView webView = new GemsWebView(m_kGems, url, GemsResource.getStringId(m_kGems, "title_notice"));
                    webView.show();
                    break;
                }
                case JNI_MOVE_TO_REVIEW_PAGE: {
                	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.openReviewUri(m_kGems, GemsManager.getInstance().getPackageName());
                    }
                    break;
                }
                // The event pages take a ready-made URL String in msg.obj. They differ from the
                // generic web view only by a titled header.
                case JNI_MOVE_TO_EVENT_PAGE: {
                    String eventUrl = (String) msg.obj;
                    GemsWebView webView = new GemsWebView(m_kGems, eventUrl, GemsResource.getStringId(m_kGems, "title_event"));
                    webView.show();
                    
                    break;
                }
                case JNI_MOVE_TO_EVENT_WINNER_PAGE: {
                    String url = (String) msg.obj;
                    GemsWebView webView = new GemsWebView(m_kGems, url, GemsResource.getStringId(m_kGems, "title_event_winner"));
                    webView.show();
                    break;
                }
                case JNI_OPEN_WEB_ON_WEBVIEW: {
                    String url = (String) msg.obj;
                    GemsWebView webView = new GemsWebView(m_kGems, url);
                    webView.show();
                    break;
                }
                case JNI_OPEN_WEB_ON_BRAWSER: {
                    String url = (String) msg.obj;
                    Log.d(TAG, "JNI_OPEN_WEB_ON_BRAWSER " + url);
                    // This hands the URL to whatever app handles ACTION_VIEW. If none can handle
                    // it, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    break;
                }
                // msg.obj must be a BillingInfo object. Platform billing runs through the plugin
                // rather than m_billing.
                case JNI_BILLING_PLATFORM: {
                    Log.d(TAG, "JNI_BILLING_PLATFORM");
                    PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.billing(m_kGems, (BillingInfo) msg.obj);
                    }
                	break;
                }
                case JNI_BILLING_PLATFORM_CHECK_RECEIPT_RESULT: {
                	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.billingResult(m_kGems, ((Integer) ((Pair<Integer, String>) msg.obj).first), (String) ((Pair<Integer, String>) msg.obj).second);
                    }
                    break;
                }
                
                // Codes with no case here reach the plugin with the original Message, so it can
                // read msg.what and msg.obj itself.
                default: {
                	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
                    if(platform != null) {
                    	platform.handleJniMessage(msg);
                    }
                    break;
                }
                }
                
            }
        };
        
        // Billing is built only when the config enables it, and it is initialized with this
        // activity.
        if (GemsConfig.getBoolean("useGooglePlayIAB")) {
            m_billing = new GemsBilling();
            m_billing.init(this);
        }
        
        // On launch this clears every notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        
        // The game holds a dim-screen wake lock from creation. JNI_WAKE_LOCK_OFF and
        // JNI_WAKE_LOCK_ON let native code drop or retake it.
        turnOnWakeLock();
        
        // Each tick posts one audio update to the GL thread and then schedules the next tick 50 ms
        // later. That gives about 20 updates per second for as long as message 0 stays queued.
        m_UpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        FModAudioPlayer.sharedPlayer().onUpdate();
                    }
                });
                
                sendMessageDelayed(obtainMessage(0), 50);
            }
        };
        
        // A zero delay starts the first tick on the next pass of the main looper.
        m_UpdateHandler.sendMessageDelayed(m_UpdateHandler.obtainMessage(0), 0);
        
        // The plugin's create hooks run last, after billing, the handlers and the static instance
        // already exist.
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onCreate();
        	platform.onCreateGemsActivity(savedInstanceState);
        	platform.onCreate_(this, savedInstanceState);
        }
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        onGemsDestroy();
    }
    
    
    /**
     * Reached from onDestroy and also from the game-exit message, so it can run twice. Billing and
     * the handlers are nulled after teardown, so a second call skips them.
     */
    private void onGemsDestroy() {
        FModAudioPlayer.sharedPlayer().onDestroy();
        
        turnOffWakeLock();
        
        if (m_billing != null) {
            m_billing.uninit();
            m_billing = null;
        }
        
        if (m_jniHandler != null) {
            m_jniHandler = null;
        }
        
        // Removing message 0 stops the self-rescheduling audio tick before the handler reference
        // is dropped.
        if (m_UpdateHandler != null) {
            m_UpdateHandler.removeMessages(0);
            m_UpdateHandler = null;
        }
        
        // From here on getInstance returns null, and onResume would register null as the current
        // activity.
        m_kGems = null;
        
        GemsManager.getInstance().onGemsDestroy();
        
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if(platform != null) {
        	platform.onDestroy();
        	platform.onDestroyGemsActivity();
        	platform.onDestroy_(this);
        }
    }
    
    
    /**
     * Calling this again while a lock is held does nothing, so repeated JNI_WAKE_LOCK_ON messages
     * never stack up acquisitions.
     */
    private void turnOnWakeLock() {
        if (m_wakeLock == null) {
            PowerManager wakeManger = (PowerManager) getSystemService(Context.POWER_SERVICE);
            m_wakeLock = wakeManger.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakelock");
            m_wakeLock.acquire();
        }
    }
    
    
    /**
     * Releasing and then nulling the field keeps this paired with turnOnWakeLock and makes a
     * second release a no-op.
     */
    private void turnOffWakeLock() {
        if (m_wakeLock != null) {
            m_wakeLock.release();
            m_wakeLock = null;
        }
    }
    

    
    
    /**
     * Returns null before onCreate completes its setup, after onGemsDestroy, and when onCreate
     * exits early for missing server settings.
     */
    public static Gems getInstance() {
    	return m_kGems;
    }
    
    
    /**
     * Native code posts JNI_ codes through this handler. It is null outside the onCreate to
     * onGemsDestroy window.
     */
    public Handler getJniHandler() {
        return m_jniHandler;
    }
    
    
    public void setSessionId(String _Id) {
        m_strSessionId = _Id;
    }
    
    
    public String getSessionId() {
        return m_strSessionId;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Billing gets the first chance at an activity result. The plugin sees it only when
        // billing is absent or returns false.
        boolean bResult = false;
        if (m_billing != null) {
            bResult = m_billing.onActivityResult(requestCode, resultCode, data);
        }
        
        if(!bResult) {
            PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
            if(platform != null) {
            	platform.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Recurses into subdirectories and deletes only plain files. A null listing from listFiles
     * raises inside the try and ends the walk silently.
     */
    public void clearApplicationCache(File dir){
		if(dir==null)
		{
			dir = getCacheDir();
		}
		if(dir==null)
			return;
		
		File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++) {
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
			}
		} catch(Exception e){}
	}
    
	/**
	 * Scans the running processes for one whose name equals the package name with foreground
	 * importance. A null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses == null) {
            return isInForeground;
        }
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if(appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isInForeground = true;
                break;
            }
        }
        
        return isInForeground;
    }

    /**
     * Implemented in the game library, so Java code holding this activity can pass a payment
     * result, user key and in-app id to native code.
     */
    public native void verifyNstorePayment(String aResult, String anUserKey, String anInAppId);

    @Override
    public void onSaveInstanceState(Bundle _outState) {
        super.onSaveInstanceState(_outState);

        // Gives the plugin a chance to add its own state to the same Bundle after the activity has
        // saved its state.
        PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
        if (platform != null) {
            platform.onSaveInstanceState(this, _outState);
        }
    }
}
