/*
 * Wraps the lgcorelite SDK for a single app: the constructor reads the app id from manifest
 * meta-data, and onCreate builds the SDK instance with it and with the listener given earlier to
 * setListener, then calls init. The lifecycle methods forward to the SDK's pause, resume and
 * dispose. Login, profile, friends and message requests hand the stored social-graph listener to
 * the SDK, so their results come back through that listener rather than as return values.
 * setListener must run before onCreate, and onCreate before any other call, because every method
 * but init uses lgCoreLiteAPI without a null check.
 */
package platforms.line;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.linecorp.lgcorelite.LGCoreLiteAPI;
import com.linecorp.lgcorelite.LGCoreLiteAPIFactory;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.util.LGNetworkUtil;
import com.telrevel.vikingwars.main.GemsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lineマネージャ
 * 
 */
public class LineManager{
	public static final String TAG = LineManager.class.getSimpleName();
	//---ログ--
	public static StringBuffer sb;
	private Gson gson = new Gson();
	private Button buttonApiCall;
	private Spinner spinnerApiCategory, spinnerApiDetail, spinnerFriendsList;
	private LinearLayout channelGWLayout = null;
	private String selectedFriendmId = "";
	private List<String> friendsIdList = new ArrayList<String>();
	private LGCoreLiteAPI lgCoreLiteAPI = null;
	/**
	 * Set only by the constructor; keeps its initial value if the package lookup throws.
	 */
	private String appId = "";
	private String logLevel = "HIGH";
	/**
	 * Stays UNKNOWN until init gets a state back from the SDK, and is left unchanged if the API is
	 * null or init throws.
	 */
	private LGInitState lgInitState = LGInitState.UNKNOWN;
	/**
	 * Passed to the SDK on every pause; onResume clears it back to false.
	 */
	private boolean isExit = false;
	private LGCoreLiteListener lgCoreLiteListener = null;
	private LGCoreLiteSocialGraphListener lgCoreLiteSocialGraphListener = null;
	
//--  Lineマネージャコンストラクタ
	public LineManager()
	{
		//-- AppIDを Androidmanifest.xmlから取得する:
		final Activity _activity = GemsManager.getInstance().getCurrentActivity();
		ApplicationInfo ai;
		try {
			// GET_META_DATA is needed for ai.metaData to be filled; without it the meta-data read
			// below has nothing to read.
			ai = _activity.getPackageManager().getApplicationInfo(
					_activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			// Returning early leaves appId unchanged, and onCreate still creates the SDK with that
			// value.
			return;
		}
		if (ai != null) {
			String strLineAppId = ai.metaData.getString("jp.line.sdk.AuthScheme");
			// Keeps the text after the first dot, e.g. "abc.123" gives "123"; with no dot indexOf
			// returns -1, so substring(0) keeps the whole string.
			appId = strLineAppId.substring(strLineAppId.indexOf(".") + 1);
			Log.d(TAG, appId);
		}
		Log.d(TAG, "LineManager contructer end");
	}
// -- Listener
	public void setListener(LGCoreLiteListener _listener,
			LGCoreLiteSocialGraphListener _socialGraphListener) {
		lgCoreLiteListener = _listener;
		lgCoreLiteSocialGraphListener = _socialGraphListener;
	}
	
// -- Create
	public void onCreate(Activity _activity) 
	{
		Log.d(TAG, "onCreate is start.");
		// A new buffer on each onCreate discards the earlier log, and it must exist before init,
		// which appends to it.
		sb = new StringBuffer(); //-- log to display on screen
		
		// The listener is bound here at creation, so a later setListener call does not change this
		// one.
		lgCoreLiteAPI = LGCoreLiteAPIFactory.createInstance(_activity,appId, logLevel, lgCoreLiteListener);
		Log.i(TAG, "lgCoreAPI is created.");
		sb.append("--START--").append("\r\n");
		//---Printing Network info as debug
		Log.d(TAG,":" +
				LGNetworkUtil.getNetworkOperatorName()+","+
				LGNetworkUtil.getSimOperator()+
				", connected:"+
				LGNetworkUtil.isNetworkConnected());
		// init runs at once, so the init state is known as soon as onCreate returns.
		init();
	}
// -- Init
	public void init() {
		try {
			// Without an API instance, init is skipped and the previous state is logged.
			if (lgCoreLiteAPI != null) 
			lgInitState = lgCoreLiteAPI.init();

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		Log.d(TAG, "onCreate is ended. lgInitState:" + lgInitState.getCode());
		sb.append("init:" + lgInitState.getCode()).append("\r\n");
		if (lgInitState.equals(LGInitState.SUCCESS)) Log.d(TAG, "init successed");
	}
// -- Pause (onPause)
	protected void onPause(Activity _activity) {
		Log.d(TAG, "onPause is started.");
		lgCoreLiteAPI.pause(_activity, isExit);
	}
// -- (onResume)
	protected void onResume(Activity _activity) {
		if (isExit) {
			isExit = false;
			Log.d(TAG, "isExit is changed to: " + isExit);
		}
		Log.d(TAG, "onResume is started. ");
		lgCoreLiteAPI.resume(_activity);

	}
// -- (onDestroy)
	protected void onDestroy() {
		Log.d(TAG, "onDestroy is started.");
		lgCoreLiteAPI.dispose();
	}

// -- Login
	private void doLogin(Activity _activity) 
	{
		Log.d(TAG, "doLogin is started.");
		lgCoreLiteAPI.login(_activity);
		Log.d(TAG, "doLogin is ended.");
	}
	public void login(Activity _activity)
	{
		doLogin(_activity);	
	}
// -- Logout
	public void logout()
	{
		// Logout only deletes the stored auth info; unregister does exactly the same.
		lgCoreLiteAPI.deleteAuthInfo();
		Log.d(TAG, "[onClickApiCall] deleteAuthInfo called");
	}
//-- Unregistration
	public void unregister()
	{
		lgCoreLiteAPI.deleteAuthInfo();
	}
	
// -- Request my profile (Get)
	public void requestMyProfile()
	{
		sb.append("getMyProfile starts").append("\r\n");
		Log.d(TAG, "getMyProfile is called.");
		// The profile is delivered to the social-graph listener; this method returns nothing.
		lgCoreLiteAPI.getMyProfile(lgCoreLiteSocialGraphListener);
		Log.d(TAG, "getMyProfile is finished.");
		sb.append("getMyProfile is called.").append("\r\n");
	}
// -- Request my registered friends
	public boolean requestMyFriends(int _iStartIndex, int _iCount)
	{
		boolean result = false;
		LGGetFriendsRequestModel lgGetFriendsRequestModel = LGGetFriendsRequestModel.create(_iStartIndex,_iCount);
		// If the SDK will not build a model for this range, no request is sent and false is
		// returned; true only means the request was dispatched, not that it succeeded.
		if (lgGetFriendsRequestModel == null){return result;}
		Log.i(TAG,"lgGetFriendsRequestModel:" + gson.toJson(lgGetFriendsRequestModel));
		lgCoreLiteAPI.getMyFriends(lgGetFriendsRequestModel,lgCoreLiteSocialGraphListener);
		return true;
	}
// -- Request my game friends
	public boolean requestMyGameFriends(int _iStartIndex, int _iCount) 
	{
		boolean result = false;
		LGGetFriendsRequestModel lgGetFriendsRequestModel = LGGetFriendsRequestModel.create(_iStartIndex,_iCount);
		// Same rule as requestMyFriends: false means nothing was sent.
		if (lgGetFriendsRequestModel == null) {return result;}

		Log.i(TAG,"lgGetFriendsRequestModel2:" + gson.toJson(lgGetFriendsRequestModel));
		lgCoreLiteAPI.getMyGameFriends(lgGetFriendsRequestModel,lgCoreLiteSocialGraphListener);
		sb.append("getMyGameFriends - ended").append("\r\n");
		return true;
	}
// -- SendMessage
	public void sendMessage(String _strTemplateId, String _strSocialId, String _strMessage)
	{
		sb.append("sendMessage - starts").append("\r\n");
		List<String> userIds = new ArrayList<String>();
		// Always a one-element recipient list holding the given social id.
		userIds.add(_strSocialId);
		String templateId = _strTemplateId;
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("message",_strMessage);
		Map<String, String> subMsg = new HashMap<String, String>();
		// The sub, alt and link texts are fixed values, whatever the arguments are; only the
		// message text comes from the caller.
		subMsg.put("sub_text", "test");
		Map<String, String> altMsg = new HashMap<String, String>();
		altMsg.put("alt_text", "test");
		Map<String, String> linkMsg = new HashMap<String, String>();
		linkMsg.put("lt_p","NOW!");
		LGSendMessageModel reqSendMsg = LGSendMessageModel.create(userIds, templateId, msg, subMsg, altMsg, linkMsg);
		Log.i(TAG,"reqSendMsg:" + gson.toJson(reqSendMsg));

		lgCoreLiteAPI.sendMessage(reqSendMsg,lgCoreLiteSocialGraphListener);		
		sb.append("sendMessage - ended").append("\r\n");
	}	
}
