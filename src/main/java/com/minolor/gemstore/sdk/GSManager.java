/*
 * Exposes one shared entry point for the store SDK. It holds the license key, run mode and cached
 * login info in a SessionState, checks the app's setup before store features are used, and starts
 * one background task per server request. init must record the app version and package name, and
 * setLicenseKey must set a key, before isValid can pass; otherwise isValid reports 2009 or 2006.
 * Request methods return at once: each builds a task with the caller's id and listener and starts
 * it in the background. Saved session data is read and cleared through SessionPrefs and SdkHelper.
 */
package com.minolor.gemstore.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.session.SdkHelper;
import com.minolor.gemstore.sdk.session.SessionPrefs;
import com.minolor.gemstore.sdk.session.SessionState;
import com.minolor.gemstore.sdk.task.ApiTask;
import com.minolor.gemstore.sdk.task.AccessTokenStatusTask;
import com.minolor.gemstore.sdk.task.AppAuthCheckTask;
import com.minolor.gemstore.sdk.task.AppVersionTask;
import com.minolor.gemstore.sdk.task.FriendListTask;
import com.minolor.gemstore.sdk.task.InAppBillingTask;
import com.minolor.gemstore.sdk.task.InAppProductTask;
import com.minolor.gemstore.sdk.task.InstallTask;
import com.minolor.gemstore.sdk.task.InviteFriendListTask;
import com.minolor.gemstore.sdk.task.LoginTask;
import com.minolor.gemstore.sdk.task.GemStoreLoginTask;
import com.minolor.gemstore.sdk.task.LogoutTask;
import com.minolor.gemstore.sdk.task.PurchaseVerifyTask;
import com.minolor.gemstore.sdk.task.ReceiptListTask;
import com.minolor.gemstore.sdk.task.ReceiptRestoreTask;
import com.minolor.gemstore.sdk.task.ReceiptSyncTask;
import com.minolor.gemstore.sdk.task.SendMessageTask;
import com.minolor.gemstore.sdk.task.UserAgreementTask;
import com.minolor.gemstore.sdk.task.UserInfoTask;
import com.minolor.gemstore.sdk.data.AgreementKey;
import com.minolor.gemstore.sdk.data.GSResponse;

import java.util.Date;

public class GSManager {

	/**
	 * These are the values meant for setMode and getMode; setMode itself accepts any int.
	 */
	public static final int MODE_RELEASE = 0;
	public static final int MODE_TEST = 1;

	/**
	 * Select which checks isValid runs. INSTALL and GOTO_GEMSTORE skip the login, app and
	 * agreement checks. LOGIN forces the login branch even without saved login info. USER
	 * tolerates a changed user and skips the agreement check.
	 */
	public static int VALID_OPTION_ALL = 0x00;
	public static int VALID_OPTION_LOGIN = 0x01;
	public static int VALID_OPTION_IAB = 0x02;
	public static int VALID_OPTION_USER = 0x03;
	public static int VALID_OPTION_INSTALL = 0x04;
	public static int VALID_OPTION_GOTO_GEMSTORE = 0x05;
    
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and all callers
	 * share one config.
	 */
	private static GSManager instance = new GSManager();
	/**
	 * Holds the license key in its account field and the mode in its status field. It also holds
	 * the login info that isValid compares against saved login data.
	 */
	private SessionState config = new SessionState();

	private SessionState getConfig() {
		return config;
	}

	public static GSManager getInstance() {
		return instance;
	}

	/**
	 * Like the other request methods, this only builds the task, attaches the listener and starts
	 * it; nothing is returned, so any outcome has to come through the listener.
	 */
	public void checkUserAgreement(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new UserAgreementTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 사용자 정보와 AccessToken이 유효한지 확인 한다
	 */
	public void checkValidAccessToken(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new AccessTokenStatusTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	public void deleteAllUserAgreementInfo(Context context) {
		// Sets the saved agreement flag to false, which makes hasUserAgreementInfo return false
		// and isValid report 2008 for options that need agreement.
		SessionPrefs.saveAgreement(context, false);
	}

	public Date getAccessTokenSaveTime(Context context) {
		return SessionPrefs.getAccessTokenSaveTime(context);
	}

	public String getLicenseKey() {
		return getConfig().getAccount();
	}

	public int getMode() {
		return getConfig().getStatus();
	}

	public String getServerChekingPage() {
		return "http://www.sample-shop.example/systemcheck.html";
	}

	public GSResponse gotoGemStorePage(Context context) {
		// Uses the GOTO_GEMSTORE option, so only permissions, license key and init are checked; a
		// non-zero result is returned unchanged without opening anything.
		GSResponse response = GSManager.getInstance().isValid(context, VALID_OPTION_GOTO_GEMSTORE);
		if( response.returnCode == 0 )
		{
			// Builds a custom-scheme view address that carries this app's package name as the
			// packageKey parameter. The BROWSABLE category restricts matching to activities whose
			// intent filters declare it.
			String url = String.format("gemstore://detail?packageKey=%s", context.getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			it.setData(Uri.parse(url));
			try {
				context.startActivity(it);
			} catch (ActivityNotFoundException e) {
				// No installed app handles the store's page address.
				return new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND, "activity is not found", null);
			}
			
			// return response completed
			response = new GSResponse(GSResponse.TASK_COMPLETED, "task completed", null); 
		}
		return response;
	}

	public boolean hasUserAgreementInfo(Context context) {
		String login = SdkHelper.getGemStoreLogin(context).account;
		String packageKey = context.getPackageName();
		// Answers from the agreement flag kept by SessionPrefs, the same flag that
		// deleteAllUserAgreementInfo clears.
		return SessionPrefs.isAgreed(context);
	}

	/**
	 * 가장먼저 호출해야하는 명령어로 패키지키와 버전정보를 저장한다.
	 */
	public void init(Context context) {
		String packageKey = context.getPackageName();
		PackageInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The version code is stored as its decimal string; isValid treats an empty version or
		// package key as init never having run.
		GemStoreApi.setAppVersion( Integer.toString( appInfo.versionCode ) );
		GemStoreApi.setPackageKey(packageKey);
	}

	public void initLoginUser() {
		AgreementKey info = new AgreementKey();
		// Replaces the cached login info with a fresh AgreementKey, dropping the user that isValid
		// would compare saved login data against.
		getConfig().setLoginInfo(info);
	}

	/**
	 * 게임에서 GemStore App을 설치 한다.
	 */
	public void installGemStoreApp(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new InstallTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * GemStore App이 설치되었는지 확인 한다.
	 */
	public boolean installedGemStoreApp(Context context) {
		PackageInfo appInfo = null;
		try {
			// getPackageInfo throws when the package is absent; the catch leaves appInfo null, so
			// the method returns false rather than failing.
			appInfo = context.getPackageManager().getPackageInfo("com.minolor.gemstore", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (appInfo != null);
	}

	/**
	 * 현재 gemstore에 로그인 한 정보가 있는지 확인 한다.
	 * 로그인 한 정보가 없는 경우 loginGemStore를 실행 해야 한다.
	 */
	public boolean isLogin(Context context) {
		boolean result = true;
		AgreementKey loginInfo = SdkHelper.getGemStoreLogin(context);
		// Besides answering, a null or empty saved account wipes all saved session data as a side
		// effect.
		if( loginInfo.account == null || loginInfo.account.length() <= 0 ) {
			result = false;
			SessionPrefs.clearAll(context);
		}

		return result;
	}

    public GSResponse isRunEmulator(Context context) {
        GSResponse response = new GSResponse();
        // Only the emulator case fills returnMessage; otherwise the message is whatever the
        // no-argument GSResponse constructor leaves.
        if( SdkHelper.isEmulator() ) {
            response.returnCode = GSResponse.RUN_EMULATOR;
            response.returnMessage = SdkHelper
                    .getErrorMessage(context, response.returnCode);
        }
        else
            response.returnCode = GSResponse.NOT_RUN_EMULATOR;

        return response;
    }

	/**
	 * GemStore SDK에 필요한 입력값들이 올바른지 검증 한다. 
	 */
	public GSResponse isValid(Context context) {
		return isValid(context, VALID_OPTION_ALL);
	}

	public GSResponse isValid(Context context, int option) {

		GSResponse result = null;
		// check INTERNET permission
		PackageManager pm = context.getPackageManager();
		// Checks run in a fixed order and the first failure wins: INTERNET gives 2002,
		// READ_PHONE_STATE 2007, an empty license key 2006 and init not run 2009, and only then do
		// the option-specific checks follow.
		if(pm.checkPermission(android.Manifest.permission.INTERNET, context.getPackageName()) != PackageManager.PERMISSION_GRANTED){
			result = new GSResponse(2002, "INTERNET permmission denied", null);
		} else if( pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED ) {
			result = new GSResponse(2007, "READ_PHONE_STATE permmission denied", null);
		} else {
			String key = getInstance().getConfig().getAccount();
			if (key == null || key.length() == 0) {
				result = new GSResponse(2006, "license key is empty", null);
			} else if( GemStoreApi.getAppVersion().equals("") || GemStoreApi.getPackageKey().equals("")) {
				result = new GSResponse(2009, "need to run init()", null);
			} else {
				if( option == VALID_OPTION_INSTALL || option == VALID_OPTION_GOTO_GEMSTORE) {
					// skip install check..
					result = new GSResponse(0, "valid", null);
				} else if( option == VALID_OPTION_LOGIN || SdkHelper.getGemStoreLogin(context).isEmpty() == false) {
					AgreementKey info = SdkHelper.getGemStoreLogin(context);
					AgreementKey configKey = getConfig().getLoginInfo();
					// An empty cache adopts the saved login. When both are present they must match
					// on account and package name, or else 2010 is returned at once unless the
					// option is USER. Example: the cache holds account A, saved data holds B, and
					// option ALL gives 2010.
					if( configKey.isEmpty() && !info.isEmpty())
						getConfig().setLoginInfo(info);
					else if( !configKey.isEmpty() && !info.isEmpty() )
					{
						boolean sameUser = configKey.account.equals(info.account) && configKey.packageName.equals(info.packageName);
						if( !sameUser && option != VALID_OPTION_USER )
							return new GSResponse(2010, "changed login user information", null); 
					}
					
					PackageInfo appInfo = null;
					try {
						// A missing store app makes getPackageInfo throw, which gives 2001 at
						// once.
						appInfo = context.getPackageManager().getPackageInfo("com.minolor.gemstore", 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						result = new GSResponse(2001, "GemStroe App is not installed", null);
						return result;
					}
					
					if (appInfo == null) {
						result = new GSResponse(2001, "GemStroe App is not installed", null); 
					} else if ( appInfo.versionCode <= 0) {
						result = new GSResponse(2004, "GemStore app need update", null); 
					} else {
						// Agreement is only required outside USER and LOGIN: with option ALL, a
						// matching login and the store app installed, a cleared agreement flag
						// still gives 2008.
						if( option == VALID_OPTION_USER || option == VALID_OPTION_LOGIN || getInstance().hasUserAgreementInfo(context) == true ) {
							result = new GSResponse(0, "valid", null);
						} else {
							result = new GSResponse(2008, "need to run checkUserAgreement()", null);
						}
					}
				} else {
					result = new GSResponse(2003, "user information is empty", null);
				}
			}
		}

		return result;
	}

	/**
	 * GemStore App의 로그인을 요청 한다.
	 */
	public void loginGemStore(Context context, int id, OnGSResponseListener responseListener) {
		// login GemStore App
		GemStoreLoginTask task = new GemStoreLoginTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * {@linkplain #loginGemStore(Context, int, OnGSResponseListener)} 호출 후 저장된 사용자 정보를 삭제 한다.
	 * 사용자의 탈퇴는 진행되지 않는다.
	 */
	public void logoutGemStore(Context context) {
		// Clears saved session data first, then resets the cached login so isValid no longer
		// compares against the logged-out user.
		SessionPrefs.clearAll(context);
		GSManager.getInstance().initLoginUser();
	}

	/**
	 * 게임앱 버전 정보 요청 한다.
	 */
	public void requestGetAppVersionInfo(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new AppVersionTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 게임내 사용자의 친구 리스트를 요청 한다.
	 */
	public void requestGetFriendList(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new FriendListTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 게임에 초대할 친구 리스트를 요청 한다.
	 */
	public void requestGetInviteFriendList(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new InviteFriendListTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 사용자의 로그인 정보를 요청 한다.
	 */
	public void requestGetLogin(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new LoginTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 상품의 결재상태가 불분명한 경우 최종결재상태를 요청 한다.
	 */
	public void requestIABIndetermination(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new ReceiptSyncTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 게임결재에 필요한 제품리스트를 가져온다.
	 */
	public void requestIABProductList(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new InAppProductTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 구매리스트를 요청 한다.
	 */
	public void requestIABReceiptList(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new ReceiptListTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 구매복원 수행한다.
	 */
	public void requestIABRestoration(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new ReceiptRestoreTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

    /**
	 * 결재 요청 완료 후 받은 영수증을 유효성 검사 한다.
     */
	public void requestIABValidation(Context context, int id, String orderNumber, OnGSResponseListener responseListener) {
		// The order number is passed to the task as its receipt data.
		PurchaseVerifyTask task = new PurchaseVerifyTask(context, id);
		task.setListener( responseListener );
		task.setReceiptData( orderNumber );
		task.startInBackground();
	}

	/**
	 * 사용자(sender)가 친구(recipient)에게 쪽지를 보낸다.
	 */
	public void requestSendMessage(Context context, int id, String appDivision, String appName, String recipient, String simpleBody, OnGSResponseListener responseListener) {
		SendMessageTask task = new SendMessageTask(context, id);
		// prepare takes recipient before appName, the reverse of this method's parameter order, so
		// the two are reordered when passed on.
		task.prepare(appDivision, recipient, appName, simpleBody);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 사용자(sender)가 친구(recipient)에게 지정한 type의 메시지를 보낸다.
	 */
	public void requestSendMessage(Context context, int id, String appDivision, String appName, String recipient, String simpleBody, int type, OnGSResponseListener responseListener) {
		SendMessageTask task = new SendMessageTask(context, id);
		// Same reordering as above, with the message type passed last.
		task.prepareTyped(appDivision, recipient, appName, simpleBody, type);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * GemStore에서 사용자가 요청한 회원탈퇴를 수행 한다.
	 */
	public void requestUnRegister(Context context, int id, OnGSResponseListener responseListener) {
		// Runs a LogoutTask; unlike logoutGemStore, this method does not itself clear SessionPrefs
		// or the cached login.
		LogoutTask task = new LogoutTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 사용자 정보를 요청 한다.
	 */
	public void requestUserInformation(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new UserInfoTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * 사용자와 애플리케이션(게임)과의 인증여부를 확인 할수 있다.
	 */
	public void requestUserToAppAuthentication(Context context, int id, OnGSResponseListener responseListener) {
		ApiTask task = new AppAuthCheckTask(context, id);
		task.setListener( responseListener );
		task.startInBackground();
	}

	/**
	 * GemStore App 라이센스키를 셋팅 한다.
	 */
	public void setLicenseKey(String key) {
		// Stores the key in the shared config's account field; isValid reports 2006 while it is
		// null or empty.
		getConfig().setAccount(key);
	}

	public void setMode(int mode) {
		getConfig().setStatus(mode);
	}

	/**
	 * IAB 결제를 전체화면으로 진행 한다. 
	 */
	public void startIABPurchaseFullScreen(Context context, int id, String productKey, String developerPayload, OnGSResponseListener responseListener) {
		// The three purchase starters differ only in setUsePopup and, for the last one,
		// setOrientation.
		InAppBillingTask task = new InAppBillingTask(context, id);
		task.setListener( responseListener );
		task.setProductKey( productKey );
		task.setDeveloperPayload( developerPayload );
		task.setUsePopup( false );
		task.startInBackground();
	}

	/**
	 * IAB 결제를 팝업으로 진행 한다. 
	 */
	public void startIABPurchasePopup(Context context, int id, String productKey, String developerPayload, OnGSResponseListener responseListener) {
		InAppBillingTask task = new InAppBillingTask(context, id);
		task.setListener( responseListener );
		task.setProductKey( productKey );
		task.setDeveloperPayload( developerPayload );
		task.setUsePopup( true );
		task.startInBackground();
	}
	
	/**
	 * IAB 결제를 지정한 orientation의 팝업으로 진행 한다. 
	 */
	public void startIABPurchasePopup(Context context, int id, String productKey, String developerPayload, OnGSResponseListener responseListener, int orientation) {
		InAppBillingTask task = new InAppBillingTask(context, id);
		task.setListener( responseListener );
		task.setProductKey( productKey );
		task.setDeveloperPayload( developerPayload );
		task.setUsePopup( true );
		// The orientation value is handed to the task as given, with no range check here.
		task.setOrientation( orientation );
		task.startInBackground();
	}
}
