/*
 * Connects native game code to the Android side through static methods. Getters return values
 * straight from GemsConfig, GemsManager, Build or the Gems instance. Most action methods instead
 * wrap their arguments in an android.os.Message and post it to the handler from
 * Gems.getInstance().getJniHandler(), so the work runs later on that handler's thread, not on the
 * caller's. The message codes and the payload types placed in msg.obj (String, Pair, Boolean,
 * TrackingEventInfo) must match what that handler expects. The two INIpay methods build a URL and
 * pass it through openWeb, so they follow the same posting path.
 */
package com.telrevel.vikingwars.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.telrevel.vikingwars.gcm.GemsGCMHelper;
import com.telrevel.vikingwars.utils.GemsConfig;

public class GemsJNI {
    public static String getServerSet() {
        Log.d("getServer", "GemsJNI::getServerSet() - return: " + GemsConfig.getServerSet());
        return GemsConfig.getServerSet();
    }

    public static String getBaseUrlMaster() {
        // The log shows the raw configured value, not the suffixed path that is returned.
        Log.d("getServer", "GemsJNI::getBaseUrlMaster() - return: " + GemsConfig.getBaseUrlMaster());
        // A null or empty master URL returns null rather than a bare suffix, so callers must check
        // for null; otherwise "gems_notice/" is appended, e.g. "abc/" becomes "abc/gems_notice/".
        return TextUtils.isEmpty(GemsConfig.getBaseUrlMaster())?null:GemsConfig.getBaseUrlMaster() + "gems_notice/";
    }

    public static String getBaseUrlGame() {
        Log.d("getServer", "GemsJNI::getBaseUrlGame() - return: " + GemsConfig.getBaseUrlGame());
        // Keeps the same null-on-empty rule with the "gems/" suffix; the cheat and SSL getters
        // below repeat this pattern, each with its own config value and suffix.
        return TextUtils.isEmpty(GemsConfig.getBaseUrlGame())?null:GemsConfig.getBaseUrlGame() + "gems/";
    }

    public static String getBaseUrlCheat() {
        Log.d("getServer", "GemsJNI::getBaseUrlCheat() - return: " + GemsConfig.getBaseUrlCheat());
        return TextUtils.isEmpty(GemsConfig.getBaseUrlCheat())?null:GemsConfig.getBaseUrlCheat() + "gems_dev/";
    }

    public static String getBaseUrlMasterSSL() {
        Log.d("getServer", "GemsJNI::getBaseUrlMasterSSL() - return: " + GemsConfig.getBaseUrlMasterSSL());
        return TextUtils.isEmpty(GemsConfig.getBaseUrlMasterSSL())?null:GemsConfig.getBaseUrlMasterSSL() + "gems_notice/";
    }

    public static String getBaseUrlGameSSL() {
        Log.d("getServer", "GemsJNI::getBaseUrlGameSSL() - return: " + GemsConfig.getBaseUrlGameSSL());
        return TextUtils.isEmpty(GemsConfig.getBaseUrlGameSSL())?null:GemsConfig.getBaseUrlGameSSL() + "gems/";
    }

    public static String getBaseUrlCheatSSL() {
        Log.d("getServer", "GemsJNI::getBaseUrlCheatSSL() - return: " + GemsConfig.getBaseUrlCheatSSL());
        return TextUtils.isEmpty(GemsConfig.getBaseUrlCheatSSL())?null:GemsConfig.getBaseUrlCheatSSL() + "gems_dev/";
    }
    
    public static float getDensity() {
        Context kContext = Gems.getInstance().getApplicationContext();
        // density is the DisplayMetrics scale factor, e.g. 2.0 where one dp spans two pixels, so
        // native code can convert dp sizes to pixels.
        return kContext.getResources().getDisplayMetrics().density;
    }
    
    public static String getMacAddress() {
        WifiManager mngr = (WifiManager)Gems.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = mngr.getConnectionInfo();
        String addrMAC = wifi.getMacAddress();
        Log.d("getServer", "GemsJNI::getMacAddress() - return: " + addrMAC);
        return addrMAC;
    }
    
    public static void inAppBilling(int _gid) {
        // The product id is built from the numeric id, e.g. _gid 5 gives "gid_5"; the gift path
        // below uses "gid_gift_" instead, so 5 gives "gid_gift_5".
        String sku_id = "gid_"+_gid;
        Log.d("Billing", "GemsJNI::inAppBilling() "+sku_id);
        
        Message msg = new Message();
        msg.what = Gems.JNI_BILLING_BUY;
        msg.obj = sku_id;
        // sendMessage only enqueues the request, so this returns before the handler acts on
        // JNI_BILLING_BUY.
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void inAppBillingInPopupShop(int _gid, int _setid) {
        String sku_id = "gid_"+_gid;
        Log.d("Billing", "GemsJNI::inAppBillingInPopupShop() "+sku_id+ " : "+_setid);

        Message msg = new Message();
        msg.what = Gems.JNI_BILLING_BUY_IN_POPUPSHOP;
        // The raw Pair carries the SKU string first and the autoboxed set id second, and the
        // handler must unpack it in that order.
        msg.obj = new Pair(sku_id, _setid);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void inAppBillingGift(int _gid, int _friend_uid) {
        String sku_id = "gid_gift_"+_gid;
        Log.d("Billing", "GemsJNI::inAppBillingGift() "+sku_id+ " : "+_friend_uid);

        Message msg = new Message();
        msg.what = Gems.JNI_BILLING_GIFT;
        // The payload uses the same layout as the popup-shop purchase, with the friend uid as the
        // second element.
        msg.obj = new Pair(sku_id, _friend_uid);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void verifyPurchaseResult(int _iError, String _strOrderID) {
        Log.d("Billing", "GemsJNI::verifyPurchaseResult() "+_iError+" "+_strOrderID);
        
        Message msg = new Message();
        // The literal code 12 is used here instead of a named Gems constant, so it must match the
        // case the handler uses for this message; the Pair holds the error code first and the
        // order id second.
        msg.what = 12;
        msg.obj = new Pair<Integer, String>(_iError, _strOrderID);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void verifyPurchaseResultGift(int _iError, String _strOrderID) {
        Log.d("Billing", "GemsJNI::verifyPurchaseResultGift() "+_iError+" "+_strOrderID);

        Message msg = new Message();
        // Uses the literal code 15 with the same error-code-then-order-id Pair layout.
        msg.what = 15;
        msg.obj = new Pair<Integer, String>(_iError, _strOrderID);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void verifyPurchaseResultInPopupShop(int _iError, String _strOrderID) {
        Log.d("Billing", "GemsJNI::verifyPurchaseResultGift() "+_iError+" "+_strOrderID);

        Message msg = new Message();
        // Uses the literal code 17 with the same Pair layout as the other verification results.
        msg.what = 17;
        msg.obj = new Pair<Integer, String>(_iError, _strOrderID);
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void checkInventory() {
        Log.d("Billing", "GemsJNI::checkInventory()");
        
        Message msg = new Message();
        // Uses the literal code 13 and carries no payload, so msg.obj stays null.
        msg.what = 13;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static void INIpayBilling(String _session, int _gid) {
        Log.d("Billing", "GemsJNI::INIpayBilling() "+_gid);
        
        // The raw master base is used here with no empty check and no "gems_notice/" suffix; the
        // property value is appended directly to it.
        String strBillingURL = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.inicisPayment");  
        
        // The session and gid are appended unchanged, e.g. session "abc" and gid 7 give
        // "...?session=abc&gid=7"; false selects the browser message code in openWeb.
        openWeb(strBillingURL+"?session="+_session+"&gid="+_gid, false);
    }

    public static void INIpayBillingGift(String _session, int _gid, int _friend_uid) {
        Log.d("Billing", "GemsJNI::INIpayBillingGift() "+_gid+" : "+_friend_uid);

        String strBillingURL = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.inicisPayment");

        // The query is the same as INIpayBilling with "&friend_uid=" added, e.g. friend 42 ends
        // the URL with "&friend_uid=42".
        openWeb(strBillingURL+"?session="+_session+"&gid="+_gid+"&friend_uid="+_friend_uid, false);
    }

    public static void RequestRegistGCM(String _strSessionID) {
        Log.d("GCM", "GemsJNI::RequestRegistGCM()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_GCM_REGISTER;
        // The session id travels as a String in msg.obj; the unregister request below uses the
        // same payload.
        msg.obj = _strSessionID;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static void RequestUnRegistGCM(String _strSessionID) {
        Log.d("GCM", "GemsJNI::RequestUnRegistGCM()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_GCM_UNREGISTER;
        msg.obj = _strSessionID;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static boolean IsRegistGCM() {
        Log.d("GCM", "GemsJNI::IsRegistGCM()");
        
        // Unlike the register and unregister requests, this answers at once on the caller's
        // thread. It reads GemsGCMHelper bound to GemsManager's current activity, so it can miss a
        // register or unregister message still waiting in the queue.
        return GemsGCMHelper.getInstance(GemsManager.getInstance().getCurrentActivity()).isRegistered();
    }

    public static void setSessionId(String _strSessionID) {
        Log.d("GCM", "GemsJNI::setSessionId()");

        Message msg = new Message();
        msg.what = Gems.JNI_SET_SESSION_ID;
        msg.obj = _strSessionID;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void onClickHelpMsg() {
        Log.d("Gems", "GemsJNI::onClickHelpMsg()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_CLICK_HELP_MSG;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
	public static void onClickOfficalPage() {
        Log.d("Gems", "GemsJNI::onClickOfficalPage()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_CLICK_OFFICIAL_PAGE;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void onClickSendMail(String _strExtra) {
        Log.d("Gems", "GemsJNI::onClickSendMail()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_CLICK_SEND_MAIL;
        msg.obj = _strExtra;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void onClickNotice() {
        Log.d("Gems", "GemsJNI::onClickNotice()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_CLICK_NOTICE;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void onVersionCheckFailed() {
        Log.d("Gems", "GemsJNI::onVersionCheckFailed()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_APP_OPEN_UPDATE_URI;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void wakeLockOn() {
        Log.d("Gems", "GemsJNI::wakeLockOn()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_WAKE_LOCK_ON;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void wakeLockOff() {
        Log.d("Gems", "GemsJNI::wakeLockOff()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_WAKE_LOCK_OFF;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void moveToReviewPage() {
        Log.d("Gems", "GemsJNI::moveToReviewPage()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_MOVE_TO_REVIEW_PAGE;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void moveToEventPage(String _url) {
        Log.d("Gems", "GemsJNI::moveToEventPage()"+_url);
        
        Message msg = new Message();
        msg.what = Gems.JNI_MOVE_TO_EVENT_PAGE;
        msg.obj = _url;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
	
	public static void moveToEventWinnerPage(String _url) {
        Log.d("Gems", "GemsJNI::moveToEventWinnerPage()"+_url);
        
        Message msg = new Message();
        msg.what = Gems.JNI_MOVE_TO_EVENT_WINNER_PAGE;
        msg.obj = _url;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

    public static void openWeb(String _url, boolean _bOnWebView) {
        Log.d("Gems", "GemsJNI::openWeb()");

        Message msg = new Message();
        // The flag only chooses between the web view and browser codes; the URL travels in msg.obj
        // either way.
        if(_bOnWebView) msg.what = Gems.JNI_OPEN_WEB_ON_WEBVIEW;
        else msg.what = Gems.JNI_OPEN_WEB_ON_BRAWSER;
        msg.obj = _url;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static String getEnableLanguage() {
        Log.d("Gems", "GemsJNI::getEnableLanguage()");
        
        // The fallback is a semicolon-separated list used when the config has no "locale.enabled"
        // entry.
        return GemsConfig.getString("locale.enabled", "KO;EN;SC;TC");
    }
    
    public static String getLocalLanguage() {
        Log.d("Gems", "GemsJNI::getLocalLanguage()");
        
        return GemsConfig.getLocalLanguage(Gems.getInstance().getApplicationContext());
    }
    
    @SuppressLint("DefaultLocale")
	public static void setLocalLanguage(String _strLangCode) {
        
        Log.d("Gems", "GemsJNI::setLocalLanguage()");
        
        // Upper-casing first, e.g. "en" to "EN", matches the upper-case codes of the enabled list.
        // A null code throws here. This runs directly on the caller's thread instead of going
        // through the handler.
        String strLangCode = _strLangCode.toUpperCase();
        
        GemsConfig.setLocalLanguage(Gems.getInstance().getApplicationContext(), strLangCode);
    }
    
    public static int getClientVersionCode() {
        return GemsManager.getInstance().getVersionCode();
    }
    
    public static String getVersionName() {
        return GemsManager.getInstance().getVersionName();
    }
    
    public static String getSvnRevision() {
        return GemsManager.getInstance().getSvnRevision();
    }
    
    public static void onGameStart() {
        Log.d("Gems", "GemsJNI::onGameStart()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_ON_GAME_START;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static void onGameExit(boolean isLogout) {
        Log.d("Gems", "GemsJNI::onGameExit()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_ON_GAME_EXIT;
        // isLogout is autoboxed to a Boolean for msg.obj.
        msg.obj = isLogout;
        Gems.getInstance().getJniHandler().sendMessage(msg);
        
    }
    
    public static void onLogout() {
        Log.d("Gems", "GemsJNI::onLogout()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_ON_LOGOUT;
        Gems.getInstance().getJniHandler().sendMessage(msg);
        
    }
    
    public static void onOpenExitDialog() {
        Log.d("Gems", "GemsJNI::onOpenExitDialog()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_ON_OPEN_EXIT_GAME_DIALOG;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static void onCancelExitDialog() {
        Log.d("Gems", "GemsJNI::onCancelExitDialog()");
        
        Message msg = new Message();
        msg.what = Gems.JNI_ON_CANCEL_EXIT_GAME_DIALOG;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }
    
    public static void setFirstPayment(boolean _bFirst) {
        // This writes the static Gems field directly from the calling thread, without posting a
        // message.
        Gems.ms_bFirstPayment = _bFirst;
    }
    
    public static boolean getUseTStore() {
        return GemsManager.getInstance().getUseTStore();
    }
    
    public static String getDeviceId() {
        return GemsManager.getInstance().getDeviceId();    
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    
    public static String getPhoneNumber() {
        // Returns an empty string, not null, while GemsManager has no platform interface or no
        // current activity.
        return GemsManager.getInstance().getPhoneNumber();
    }
	
    public static void raiseTrackingEvent(String _strCategory, String _strAction, String _strLabel, int _iValue) {
    	
    	// The four arguments are copied into one TrackingEventInfo so they fit in a single
    	// msg.obj.
    	TrackingEventInfo kInfo = new TrackingEventInfo();
    	kInfo.m_sCategory = _strCategory;
    	kInfo.m_sAction = _strAction;
    	kInfo.m_sLabel = _strLabel;
    	kInfo.m_iValue = _iValue;
    	
    	Message msg = new Message();
        msg.what = Gems.JNI_ON_TRACKING_EVENT;
        msg.obj = kInfo;
        Gems.getInstance().getJniHandler().sendMessage(msg);
    }

	public static void log(int _type, String _tag, String _msg){
		// Type 0 logs at debug, 1 at warning and 2 at error; any other value writes nothing.
		if(_type == 0)
		{
			Log.d(_tag,_msg);
		}
		else if(_type == 1)
		{
			Log.w(_tag,_msg);
		}
		else if(_type == 2)
		{
			Log.e(_tag,_msg);
		}
	}


}
