/*
 * Bridges the LINE game SDK to the native game. A lazily created singleton owns a LineManager and
 * a LineFriendManager, sends login, profile, friend and message requests through the LineManager,
 * and receives the SDK's replies through the two listener objects it registers in initialize.
 * Replies the native side needs are turned into JSON strings and posted to the current Gems
 * activity's GL thread before GemsJNI is called. Shared flags tie each request to its reply:
 * m_bCheckAccessToken diverts the next profile reply, m_bInviteProgress marks the next message
 * reply as an invite, and m_setFriendPageRequests separates single friend pages from the bulk list
 * fetch.
 */
package platforms.line;

import android.app.Activity;
import android.util.Log;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLanState;
import com.linecorp.lgcorelite.state.LGLitmusState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsManager;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import platforms.minolor.GemsJNI;
import platforms.minolor.Platform;

public class GemsLine
{
	public static final String TAG = GemsLine.class.getSimpleName();

	public static final int LINE_LOGIN_RESULT_CANCEL = -2;
	public static final int LINE_LOGIN_RESULT_FAIL = -1;
	public static final int LINE_LOGIN_RESULT_SUCCESS = 0;
	public static final int LINE_LOGIN_RESULT_NETWORK_ERROR = -3;
	
	public static final int LINE_STATUS_SUCCESS = 0;

	private static GemsLine m_instance = null;

	private LineManager m_lineManager = null;
	private String m_strMID = "";
	/**
	 * Filled only by a successful login reply, and later handed to the native game together with
	 * the local profile.
	 */
	private String m_strAccessToken = "";

	private LineData m_lineData = new LineData();
	private LineFriendManager m_lineFriendManager = null;

	/**
	 * Kept after login returns, so the repeated login started by onRetryLogin still reports to the
	 * same callback.
	 */
	private onResultLogin m_onResultLogin = null;
	
	/**
	 * Set by invite and cleared after every message reply; only while it is true does a message
	 * reply reach GemsJNI.invitationResult.
	 */
	private boolean m_bInviteProgress = false;
	/**
	 * Target id of the latest invite or sendMessage call, read when the reply arrives.
	 */
	private String m_strSocialIdToSend = "";
	
	private onResultCheckAccessToken m_onResultCheckAccessToken = null;
	/**
	 * While true, the next profile reply goes only to m_onResultCheckAccessToken and nothing is
	 * stored.
	 */
	private boolean m_bCheckAccessToken = false;
	
	/**
	 * Keys of pending page requests in the form gameFriends:start:count, for example "true:0:50".
	 * Collections.synchronizedSet makes each add and remove run under one lock.
	 */
	private Set<String> m_setFriendPageRequests = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * On the first call this creates the instance and runs initialize, so both managers and the
	 * listeners exist before any request method is used.
	 */
	public static GemsLine getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new GemsLine();
			m_instance.initialize();
		}			
		return m_instance;
	}
	
	/**
	 * Each manager is created only if it is absent, so a second call keeps the existing objects.
	 * The listener fields are already set here, because field initializers run before any method.
	 */
	public void initialize()
	{
		if (m_lineManager == null) {
            m_lineManager = new LineManager();
            m_lineManager.setListener(m_listener, m_socialGraphListener);
        }
		
		if (m_lineFriendManager == null) {
            m_lineFriendManager = new LineFriendManager(m_lineManager);
        }
	}
	
	/**
	 * The callback is stored before the request because the SDK answers through
	 * m_listener.onLoginResult, which reads it.
	 */
	public void login(onResultLogin _onResult)
    {		
		m_onResultLogin = _onResult;
        m_lineManager.login(GemsManager.getInstance().getCurrentActivity());
    }
	private void retryLogin()
	{
	    m_lineManager.login(GemsManager.getInstance().getCurrentActivity());
	}
	/**
	 * After the SDK logout, this finishes the current activity if there is one and sends the user
	 * back to the login screen through Platform.
	 */
	public void logout()
	{
		m_lineManager.logout();
		
		Activity currActivity = GemsManager.getInstance().getCurrentActivity();
		if (currActivity != null)
			currActivity.finish();
		
		Platform.getInstance().moveToLoginActivity();
	}
    /**
     * Does the same teardown as logout, but unregisters in the SDK instead of logging out.
     */
    public void unregister()
    {
        m_lineManager.unregister();
        
        Activity currActivity = GemsManager.getInstance().getCurrentActivity();
        if (currActivity != null)
            currActivity.finish();
        
        Platform.getInstance().moveToLoginActivity();
    }
	
	/**
	 * The reply arrives in onGetMyProfileAsyncComplete. Unless a token check is pending, it
	 * updates LineData and the native local user.
	 */
	public void getEgoSocialInfo()
	{
	    m_lineManager.requestMyProfile();
	}
	
	/**
	 * Either answers from the cache or starts the paged bulk fetch in LineFriendManager. Replies
	 * reach that class only when no page request claims them.
	 */
	public void getSocialFriendInfo()
	{
	    m_lineFriendManager.requestFriend();
	}
	
	/**
	 * Requests one page of friends, or of game friends, for the native game. The page is kept by
	 * its range, so its reply goes to the native game and not to the whole list of
	 * getSocialFriendInfo.
	 */
	public void requestFriendPage(boolean _bGameFriends, int _iStartIndex, int _iCount)
	{
		// onFriendPage rebuilds this key from the reply's start and display fields, so a reply
		// matches only if those equal the requested start and count.
		m_setFriendPageRequests.add(_bGameFriends + ":" + _iStartIndex + ":" + _iCount);
		if (_bGameFriends) m_lineManager.requestMyGameFriends(_iStartIndex, _iCount);
		else m_lineManager.requestMyFriends(_iStartIndex, _iCount);
	}
	
	/**
	 * Hands a requested page to the native game on the GL thread, last when it reaches the total.
	 * Returns false for a reply that no page request asked for.
	 */
	private boolean onFriendPage(final boolean _bGameFriends, Users _userList)
	{
		// remove both tests and consumes the key, so a later reply with the same range goes to
		// LineFriendManager instead. A bulk reply whose start and display equal a pending key is
		// also taken here.
		if (!m_setFriendPageRequests.remove(_bGameFriends + ":" + _userList.start + ":" + _userList.display))
			return false;
		
		JSONArray jsonUsers = new JSONArray();
		for (User user : _userList.userList) {
			jsonUsers.put(convertJSONObjectForGems(user));
		}
		final String strUsers = jsonUsers.toString();
		// For example, start 100, count 50 and total 150 give 150 >= 150, so this page is the last
		// one. count is the number of users actually returned.
		final boolean bLast = _userList.start + _userList.count >= _userList.total;
		
		// If no activity is current, the page is not sent but is still reported as handled.
		Gems gemsActivity = (Gems) GemsManager.getInstance().getCurrentActivity();
		if (gemsActivity != null)
			gemsActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					if (_bGameFriends) GemsJNI.sendMyGameFriendInfoToGems(strUsers, bLast);
					else GemsJNI.sendMyFriendInfoToGems(strUsers, bLast);
				}
			});
		return true;
	}
	
	public void invite(String _strId, String _strMessage)
	{
		// invite and sendMessage share this template id. Only invite sets the flag that routes the
		// reply to invitationResult.
		final String strTemlateId = "msg_line_template_sendmessage";
		m_strSocialIdToSend = _strId;
		m_bInviteProgress = true;
		
		m_lineManager.sendMessage(strTemlateId, _strId, _strMessage);
	}
	
	/**
	 * This does not set m_bInviteProgress, so its reply reaches the native game only if an earlier
	 * invite's flag is still set.
	 */
	public void sendMessage(String _strId, String _strMessage)
	{
		String strTemlateId = "msg_line_template_sendmessage";
		m_strSocialIdToSend = _strId;
		
		m_lineManager.sendMessage(strTemlateId, _strId, _strMessage);
	}
	
	/**
	 * The flag is set before the request so that the reply handler sees it. The callback receives
	 * the raw SDK status, where LINE_STATUS_SUCCESS is 0.
	 */
	public void checkAccessToken(onResultCheckAccessToken _onResult)
	{	    
	    m_onResultCheckAccessToken = _onResult;
	    m_bCheckAccessToken = true;
	    
	    m_lineManager.requestMyProfile();
	}
	
	/**
	 * Returns null until a profile has been stored, because LineData's id field starts unset.
	 */
	public String getUserId()
	{	    
	    String strUserId = "";
	    
	    if (m_lineData != null)
	    	strUserId = m_lineData.getUserId();
	    
	    return strUserId;
	}
	
	/**
	 * The id is read when the reply arrives, not when invite was called. The SDK status is passed
	 * on as the error code.
	 */
	private void _onCompleteInvite(final int _iError, final String _strStatusMessage)
	{
		final String strSocailId = m_strSocialIdToSend;
		
		Gems gemsActivity = (Gems) GemsManager.getInstance().getCurrentActivity();
		if (gemsActivity != null)
			gemsActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					GemsJNI.invitationResult(_iError, strSocailId);					
				}
			});
	}
	
	
	/**
	 * Receives one of the LINE_LOGIN_RESULT_* codes worked out in onLoginResult.
	 */
	public interface onResultLogin
	{
		void onResult(int _iErrorCode);
	}
	
	public interface onResultCheckAccessToken
	{
	    void onResult(int _iErrorCode);
	}
	
	/**
	 * The activity lifecycle calls below are forwarded unchanged to the LineManager.
	 */
	public void onCreate(Activity _activity)
	{
        m_lineManager.onCreate(_activity);
    }

    public void onPause(Activity _activity)
    {
    	Log.d(TAG, "onPause is started.");
    	m_lineManager.onPause(_activity);
    }

    public void onResume(Activity _activity)
    {
        m_lineManager.onResume(_activity);
    }

    public void onDestory()
    {
        m_lineManager.onDestroy();
    }
    
	/**
	 * Forwards only once LineData holds a local user. The runnable captures the final strings and
	 * runs later on the GL thread.
	 */
	private void onCompleteGetEgoSocialInfo(final String _strEgoSocialInfo, final String _strAccessToken)
	{
		if (m_lineData.isInitLocalUser() == true)
		{		    
			Gems gemsActivity = (Gems) GemsManager.getInstance().getCurrentActivity();
			if (gemsActivity != null)
				gemsActivity.runOnGLThread(new Runnable() {

					@Override
					public void run()
					{
					    Log.d(TAG, "onCompleteGetEgoSocialInfo");
					    GemsJNI.setLocalUserInfo(_strEgoSocialInfo, _strAccessToken);
					}
				});
		}
	}
	
	private static final int ERROR_STEP_REQUEST_FRIENDS_INFO = 200;
	private static final int ERROR_STEP_REQUEST_EGO_SOCIAL_INFO = 201;
	private static final int ERROR_STEP_REQUEST_LOGIN = 202;
	private static final int ERROR_STEP_REQUEST_INVITE = 203;
	
	/**
	 * Writes the same keys that LineData.setLocalUser reads. A null field is left out, since
	 * org.json's put with null removes the key. Any exception is swallowed, and the object built
	 * so far is returned.
	 */
	public static JSONObject convertJSONObjectForGems(User _userInfoFromLine)
	{
		JSONObject jsonObject = new JSONObject();
		
		try {
			String strUserId = _userInfoFromLine.mid;
			jsonObject.put("user_id", strUserId);
			
			String strProfileImageURL = _userInfoFromLine.pictureUrl;
			jsonObject.put("profile_image_url", strProfileImageURL);
			jsonObject.put("nickname", _userInfoFromLine.displayName);
		} catch (Exception ex) { }
		
		return jsonObject;	
	}
	
	/**
	 * Handles the core SDK's login, notice, litmus and retry events. Only login and retry change
	 * state; the other two only log.
	 */
	private LGCoreLiteListener m_listener = new LGCoreLiteListener() 
    {
        @Override
        public void onLoginResult(LGLoginState state, LGLoginData data,
                LGErrorResponse err)
        {
            Log.i(TAG, "statusCode:" + state.getCode() + "(" + state + "), data:" + data.toString());            
            Log.i(TAG, "err.code:" + err.code() + ", err.msg:" + err.msg());
            
            // The user id and token are kept only on success, so a failed or cancelled login
            // leaves the previous values.
            if (state == LGLoginState.SUCCESS) {
                m_strMID = data.mid();
                m_strAccessToken = data.accessToken();
            }
            
            if (m_onResultLogin != null) {
            	// SUCCESS maps to 0 and CANCEL to -2. FAIL maps to -3 when err.code() is -1,
            	// otherwise to -1. Any other state keeps the initial 0.
            	int iErrorCode = 0;
            	if (state == LGLoginState.SUCCESS) iErrorCode = LINE_LOGIN_RESULT_SUCCESS;
            	else if (state == LGLoginState.FAIL)
            	{
            		// 네트워크 ERROR 처리.
                    if (err.code() == -1) iErrorCode = LINE_LOGIN_RESULT_NETWORK_ERROR;
            		else iErrorCode = LINE_LOGIN_RESULT_FAIL;
            	}
            	else if (state == LGLoginState.CANCEL) iErrorCode = LINE_LOGIN_RESULT_CANCEL;
            	
            	m_onResultLogin.onResult(iErrorCode);
            }
             
        }
        
        @Override
        public void onNoticeResult(LGLanState state, JSONObject data,
                LGErrorResponse err)
        {            
            Log.i(TAG, "statusCode:" + state.getCode() + "(" + state + ")," + "data:" + data);

            Log.i(TAG, "err.code:" + err.code() + ", err.msg:" + err.msg());
        }

        @Override
        public void onLitmusState(LGLitmusState state)
        {
            Log.i(TAG, "LitmusState:" + state.getCode());
        }

        @Override
        public void onRetryLogin()
        {
            Log.i(TAG, "onRetryLogin is called. Do login again.");
            // Logs in again without touching m_onResultLogin, so the original caller receives the
            // final result.
            retryLogin();
        }
    };
    
    /**
     * Handles the social graph replies to profile, friend and message requests made through the
     * LineManager.
     */
    private LGCoreLiteSocialGraphListener m_socialGraphListener = new LGCoreLiteSocialGraphListener() {

    	@Override
    	public void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile myProfile) 
    	{
            Log.d(TAG, "status:"+status+", statusMessage:"+statusMessage);

            // This check runs before the normal path. The status goes to the check callback and
            // the flag is cleared, so no profile is stored even on success.
            if (m_bCheckAccessToken == true)
            {
                m_onResultCheckAccessToken.onResult(status);
                m_bCheckAccessToken = false;
                return;
            }
            
            // On a failed status nothing is stored or sent, so LineData keeps any earlier profile.
            if (status == LINE_STATUS_SUCCESS) 
            {
                // MyProfile 생성 및 저장.
                    	    
            	final JSONObject jsonLocalUser = convertJSONObjectForGems(myProfile);
	            m_lineData.setLocalUser(jsonLocalUser);
	            
	            // Passes the token from the last successful login. It is still the initial empty
	            // value if no login has succeeded.
	            onCompleteGetEgoSocialInfo(jsonLocalUser.toString(), m_strAccessToken);
            }
            
        }
    	
    	// Replies with other users' profiles are ignored.
    	@Override
		public void onGetProfilesAsyncComplete(int status, String statusMessage, Users profiles)
    	{ }
    	
    	@Override
		public void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users friendsList)
		{
			Log.d(TAG, "status:" + status + ", statusMessage:" + statusMessage);

            // Page requests are checked first. An unclaimed reply feeds LineFriendManager's list
            // of all friends.
            if (!onFriendPage(false, friendsList))
                m_lineFriendManager.onUpdateMyFriendList(status, statusMessage, friendsList);
		}
    	
    	@Override
		public void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList)
    	{
			Log.d(TAG, "status:" + status + ", statusMessage:" + statusMessage);
			
			// Same routing as for all friends, but an unclaimed reply feeds the game-friend list.
			if (!onFriendPage(true, friendsList))
				m_lineFriendManager.onUpdateAppFriendList(status, statusMessage, friendsList);
		}
    	
    	@Override
    	public void onSendMessageAsyncComplete(int status, String statusMessage)
    	{
    		Log.d(TAG, "status:" + status + ", statusMessage:"+statusMessage);
    		
    		if (status == LINE_STATUS_SUCCESS) {
    	        Log.d(TAG, "LINE_STATUS_SUCCESS");
    	    }
    	    
    	    // The invite flag is cleared after every message reply, whether it succeeded or not.
    	    if(m_bInviteProgress == true)
    	    {
    	    	_onCompleteInvite(status, statusMessage);
    	    }
    	    
    	    m_bInviteProgress = false;
    	}
    };
}
