/*
 * Connects the shared game code to this platform's services: GemCoin billing, LINE login and
 * social data, 5Rocks analytics and campaigns, Facebook app events, and JavaScript bridges for web
 * views. Platform is reached as a lazily created singleton that registers itself with GemsManager
 * as its platform interface. Activity lifecycle hooks forward to the GemsLine, GemsGemCoin and
 * Gems5Rocks singletons. JNI messages from the game arrive in handleJniMessage, which picks a
 * service by message code and passes every other code to the superclass.
 */
package platforms.minolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import co.id.vikingwars.R;

import com.facebook.AppEventsLogger;
import com.telrevel.vikingwars.main.ActivityEvent;
import com.telrevel.vikingwars.main.BillingInfo;
import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;
import com.telrevel.vikingwars.main.TrackingEventInfo;
import com.telrevel.vikingwars.utils.GemsJavaScriptInterface;
import com.telrevel.vikingwars.utils.GemsResource;
import com.telrevel.vikingwars.utils.JavaScriptInterface;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import platforms.ActivitySplashEntry;
import platforms.fiverocks.FiveRocksUserCohort;
import platforms.fiverocks.Gems5Rocks;
import platforms.gemcoin.GemCoinBillingInfo;
import platforms.gemcoin.GemsGemCoin;
import platforms.line.GemsLine;

import util.billing.Purchase;

/**
 * Minolor platform hooks that the shared game code calls for billing, lifecycle, JNI messages and
 * web views. Most social getters return empty strings and several hooks do nothing.
 */
public class Platform extends PlatformInterface {
	private static final String TAG = Platform.class.getCanonicalName();
	 private static final boolean USING_GEMSTORE = false;

	/**
	 * Singleton slot, filled on the first getInstance call and kept for the process.
	 */
	private static Platform ms_data;
	private boolean m_bInBillingProgress = false;
        
	private boolean m_bIsGift = false;
	private int m_iReceiverUID = 0;
	
	/**
	 * Set to true by logout and not read anywhere in this class.
	 */
	private boolean m_bGemsRestartFlag = false;

	/**
	 * Registration with GemsManager happens only when the instance is first created here, so an
	 * object made with the public constructor is never registered.
	 */
	public static Platform getInstance() {
		if (ms_data == null) {
			ms_data = new Platform();
			GemsManager.getInstance().setPlatformInterface(ms_data);
		}
		return ms_data;
	}

	public Platform() {
	}

	/**
	 * Builds the purchase identifiers and the developer payload JSON from the billing info and
	 * writes them to the debug log; nothing else is done with them here.
	 */
	@Override
	public void billing(Context _kContext, BillingInfo _kBillingInfo) {
		Log.d(TAG, "billing()");
		// A random UUID with its dashes removed gives a 32-character hex order id that differs on
		// each call.
		String itemCode = UUID.randomUUID().toString().replace("-", "");
		// For example, a gid of 12 gives the product id gid_12.
		String productId = "gid_" + _kBillingInfo.m_iGid;

		JSONObject developerPayloadJson = new JSONObject();
		try {
			developerPayloadJson.put("order_id", itemCode);
			developerPayloadJson.put("gid", _kBillingInfo.m_iGid);
			developerPayloadJson.put("is_gift", _kBillingInfo.m_bIsGift);
			developerPayloadJson.put("receiver_uid", _kBillingInfo.m_iReceiverUID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put threw, the payload holds only the fields added before the failure.
		String DEVELOPER_PAYLOAD = developerPayloadJson.toString();
		Log.d(TAG, "productId: " + productId);
		Log.d(TAG, "payload: " + DEVELOPER_PAYLOAD);
	}

	public void IABIndetermination() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
	}
	
	/**
	 * The splash entry activity initialises GemCoin billing and LINE, while the main Gems activity
	 * only asks LINE for the player's social info; other activities are ignored.
	 */
	@Override
	public void onCreate_(Activity _activity, Bundle _savedInstance) {
        if( _activity instanceof ActivitySplashEntry )
        {
        	GemsGemCoin.getInstance().onCreate(_activity);
        	GemsLine.getInstance().onCreate(_activity);
          }
        else if( _activity instanceof Gems )
        {
        	Log.d(TAG, "Activity Gems created!!! ");
        	GemsLine.getInstance().getEgoSocialInfo();
        	
        }
	}

	@Override 
	public void onResume_(Activity _activity) {   
		GemsLine.getInstance().onResume(_activity);  
	}

	@Override
	public void onPause_(Activity _activity) {
		GemsLine.getInstance().onPause(_activity);
	}

	/**
	 * LINE is torn down only when the main Gems activity is destroyed, not when the splash or
	 * other activities go away.
	 */
	@Override
	public void onDestroy_(Activity _activity) {
		if(_activity instanceof Gems){
			GemsLine.getInstance().onDestory();
		}
	}

    /**
     * The 5Rocks session follows activity start and stop, so each activity that calls these hooks
     * counts towards it.
     */
    @Override
    public void onStart_(Activity _activity) {
       	Gems5Rocks.getInstance().onStart(_activity);
    }

    @Override   
    public void onStop_(Activity _activity) {
    	Gems5Rocks.getInstance().onStop(_activity);
    }   
            
	@Override
	public void sendPlatformMessage(String _strPlatformTargetID, String _strMessage) {
		GemsJNI.sendMessage(_strPlatformTargetID, _strMessage);
	}

	/**
	 * The cast of _kMsg.obj in each case depends on the sender using the payload type that matches
	 * the code; a mismatch throws ClassCastException here.
	 */
	@Override
	public void handleJniMessage(Message _kMsg) {  
		switch (_kMsg.what) { 
		// Code 4 falls through and is handled the same way as a platform send-message request.
		case 4:
		case Gems.JNI_PLATFORM_SEND_MESSAGE: {
			// Send a message to a friend
			final Map<String, String> map = (Map<String, String>) _kMsg.obj;
			// The map is read inside the runnable on the UI thread, so the sender must not change
			// it after posting.
			Gems.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String strFriendId = map.get("friendId");
					String strMsg = map.get("message");
					sendMessage(strFriendId, strMsg);
				}
			});
		}
			break;
		case Gems.JNI_CLICK_SEND_MAIL: {
			// Open a mail to customer support with the player's info
			final String otherInfo = (String)_kMsg.obj;
			Uri uri = Uri.parse("mailto:cs@support.example");
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			
			// Despite its name, this holds the app's name from resources and is written under the
			// GameName label.
			String strNickname ="";
			
			// Without a current activity no mail can be opened.
			Activity activity = GemsManager.getInstance().getCurrentActivity();
			if( activity != null ){
				strNickname = activity.getString(GemsResource.getStringId("app_name"));
			}
			
			String strmsg = "";
			strmsg += "Line ID : " + platforms.line.GemsLine.getInstance().getUserId() + "\n";
			strmsg += "GameName : " + strNickname + "\n";
			
			
			// The game's own info string is added as the nickname line only when it is non-empty.
			if( otherInfo != null && otherInfo.length() > 0 )
			{
				strmsg += "NickName : " + otherInfo + "\n";
			}
		
			i.putExtra(Intent.EXTRA_TEXT, strmsg);
			// The mail text is built even without an activity, but the chooser can only be started
			// from one.
			if( activity != null ){
				activity.startActivity(i);
			}
		}
			break;
		case 503: {
			IABIndetermination();
		}
			break;
		case Gems.JNI_PLATFORM_REFRESH_FRIEND_INFO: {
			refreshFriendInfo();			
		}
			break;
		case Gems.JNI_PLATFORM_INVITE: {
			// Send an invite message to a friend
			final Map<String, String> map = (Map<String, String>) _kMsg.obj;
			Gems.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String strFriendId = map.get("friendId");
					String strMsg = map.get("message");
					sendMessageInvite(strFriendId, strMsg);
				}
			});
		}
			break;
		// The current activity is passed as is, so a purchase requested while no activity is
		// current reaches buyItem with null.
		case Gems.JNI_GEMCOIN_BILLING_BUY:
		{
			final Activity activity = GemsManager.getInstance().getCurrentActivity();
			final GemCoinBillingInfo billingInfo = (GemCoinBillingInfo)_kMsg.obj;
	    	GemsGemCoin.getInstance().buyItem(activity, billingInfo.m_strItemCode, billingInfo.m_strItemName, billingInfo.m_ItemPrice);
		} 
			break;
		case Gems.JNI_GEMCOIN_BILLING_GIFT:
		{
			final Activity activity = GemsManager.getInstance().getCurrentActivity();
			final GemCoinBillingInfo billingInfo = (GemCoinBillingInfo)_kMsg.obj;
			GemsGemCoin.getInstance().buyItemForGift(activity, billingInfo.m_strItemCode, 
					billingInfo.m_ReceiverUID, billingInfo.m_strItemName, billingInfo.m_ItemPrice);
		}
			break;
		case Gems.JNI_5ROCKS_USER_ID: {
			String userId = (String)_kMsg.obj;
			Gems5Rocks.getInstance().setUserId(userId);
		}
			break;			
		case Gems.JNI_5ROCKS_USER_LEVEL: {
			Integer level = (Integer)_kMsg.obj;
			Gems5Rocks.getInstance().setUserLevel(level);
		}
			break;
		case Gems.JNI_5ROCKS_USER_FRIEND_COUNT: {
			Integer friendcnt = (Integer)_kMsg.obj;
			Gems5Rocks.getInstance().setUserFriendCount(friendcnt);
		}		
			break;
		case Gems.JNI_5ROCKS_USER_CUSTOM_COHORT: {
			FiveRocksUserCohort data = (FiveRocksUserCohort)_kMsg.obj;
			Gems5Rocks.getInstance().setUserCustomInfo(data.index, data.value);
		}				
			break;
		case Gems.JNI_ON_TRACKING_EVENT: {
			// A tracking event of the game goes to the analytics.
			TrackingEventInfo info = (TrackingEventInfo) _kMsg.obj;
			Gems5Rocks.getInstance().trackEvent(info.m_sCategory, info.m_sAction, info.m_sLabel, info.m_iValue);
		}
			break;
		case Gems.JNI_5ROCKS_TRACK_PURCHASE: {       
			Log.d(TAG, "case Gems.JNI_5ROCKS_TRACK_PURCHASE");
			// The pair carries the price first and the gid second, while trackPurchase takes them
			// in the opposite order.
			Integer price = ((Pair<Integer, String>) _kMsg.obj).first;
			String gid = ((Pair<Integer, String>) _kMsg.obj).second;
			Gems5Rocks.getInstance().trackPurchase( gid, price);
		}
			break;
		// Codes not handled here, including the base platform ones, go to PlatformInterface.
		default:
	    	super.handleJniMessage(_kMsg);
			break;
		}
	}

	/**
	 * After the base resume handling, Facebook app events are activated with the app id from the
	 * string resources.
	 */
	@Override
	public void onResumeActivity(Context _kContext) {
		super.onResumeActivity(_kContext);
		// Logs 'app activate' App Event.
	    AppEventsLogger.activateApp(_kContext, _kContext.getString(R.string.app_id));
	}

	/**
	 * Opens the store details page for the given package in whatever app handles VIEW intents.
	 */
	@Override
	public void openReviewUri(Activity _kActivity, String _strPackageName) {
		_kActivity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _strPackageName + "&reviewId=0")));
	}

	/**
	 * Results from billing screens go back to GemCoin, which checks the request code itself.
	 */
	@Override
	public void onActivityResult(Activity _activity, int _iRequestCode, int _iResultCode, Intent data) {
		// Pass on the activity result to the helper for handling   
		GemsGemCoin.getInstance().onActivityResult(_activity, _iRequestCode, _iResultCode, data);
	}
	
	public String getAccessToken() {
		String token = "";
		return token;
	}

	public String getEgoSocialInfo() {
		return "";
	}

	public String getExternalId() {
		return "";
	}  
	 
	public String getProfileImageUrl() {
		return "";
	}
	
	/**
	 * The order matters: LINE is logged out before the login activity is shown, so that screen
	 * starts without a session.
	 */
	public void logout() {
		m_bGemsRestartFlag = true;
		GemsLine.getInstance().logout();
		moveToLoginActivity();
	}

	public void unregister() {
	}
	
	/**
	 * Nothing happens when no activity is current; the intent is built with the application
	 * context but started from the activity.
	 */
	public void moveToLoginActivity() {      
		Activity kCurrentActivity = GemsManager.getInstance().getCurrentActivity();  
		if( kCurrentActivity != null )  
		{
			Intent intent = new Intent(kCurrentActivity.getApplicationContext(), ActivityLogin.class);
			kCurrentActivity.startActivity( intent );
		}
	}

	public void refreshFriendInfo() {
	}
	
	public String getSocialFriendInfo() {
		return "";
	}
	
	public void sendMessageInvite(String _friendId, String _message) {
	}
	
	public void sendMessage(String _friendId, String _message) {
	}

	@Override
	public void onLogout() {
		super.onLogout();
	}

	// Assembles the key from hex-encoded pieces
	@Override
	public String getGoogleEncodedRsaPublicKey() {
		// Each piece is hex text that is turned into bytes and then into a string, and the five
		// results are joined in numeric order, not in the order they are declared here.
		String key3x = "4d32583330613048744d637a66502b544552525a5a65764d6f536f48646f61654858412b614159442f4f427639724c79584c43314a4a2f5779637336425646547a5377414977735553357151414f686433516a";
		String key4x = "777957653748447a4363354c51522f4a374c7947347a796d537353494453457932576e5362736c796e4761486e7852676a386576516554456c38356c5a694d38343845564a4345627350356d7176696b467242";
		String key2x = "564757374c4b30692f74466c6466556c6443444450426378736f41416b50714c387965726458644c6b5652706d47483272766944594279466a545a43675832732b6a4f46366c6965597472465a486d45644338";
		String key1x = "4d494942496a414e42676b71686b6947397730424151454641414f43415138414d49494243674b43415145416a7a556b52485a35466a43554e5933624d30474951796e444f66516359734d78394c4861342f62";
		String key5x = "5637557a746252796b714e367050326943716d34395147676b4c693241362f51717247654f5458686c716967733031704f4e56374951494441514142";
		// BigInteger.toByteArray adds a leading zero byte when the first byte has its high bit set
		// and drops leading zero bytes, so each piece must start with a nonzero byte below 0x80 to
		// come back unchanged.
		byte[] sKeyBytes = new BigInteger(key3x, 16).toByteArray();
		String key3 = new String(sKeyBytes);
		sKeyBytes = new BigInteger(key4x, 16).toByteArray();
		String key4 = new String(sKeyBytes);
		sKeyBytes = new BigInteger(key2x, 16).toByteArray();
		String key2 = new String(sKeyBytes);
		sKeyBytes = new BigInteger(key1x, 16).toByteArray();
		String key1 = new String(sKeyBytes);
		sKeyBytes = new BigInteger(key5x, 16).toByteArray();
		String key5 = new String(sKeyBytes);
		// The pieces are decoded with the platform default charset, which gives the intended text
		// only when every byte is ASCII.
		return key1 + key2 + key3 + key4 + key5;
	}
	
	/**
	 * Event and notice links are opened as the server gives them.
	 */
	@Override
	public String getEventLinkQueryString() {
		return "";
	}

	@Override
	public String getGCMSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}
	
	@Override
	public String getPhoneNumber(Activity _activity) {
		return "";
	} 
	
	/**
	 * Both web view hooks enable JavaScript and expose a bridge under the name vikingwars; this
	 * one also passes the dialog that hosts the page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onWebViewAddJavaScript(WebView _webView, Activity _activity, Dialog _dialog) {
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.addJavascriptInterface(new GemsJavaScriptInterface(_activity, _dialog), "vikingwars");
    }
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onWebViewFullScreenAddJavaScript(WebView _webView, Activity _activity) {
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.addJavascriptInterface(new JavaScriptInterface(_activity), "vikingwars");
    }

	@Override
	public void onSuccessGemsbilling(Purchase _purchase) {
	}

	@Override
	public void onInitComplete(Activity _activity) 
	{
		// When the campaign placement finishes, the event screen is opened and the calling
		// activity is finished, so the user cannot go back to it; with a null activity nothing
		// happens.
		Gems5Rocks.getInstance().requestPlacementContent(_activity, new Gems5Rocks.ICampaignEvent() {
			@Override
			public void onFinishCampaign(Activity _activity)
			{
				if( _activity != null )
				{
					Intent intent = new Intent(_activity, ActivityEvent.class);
					_activity.startActivity(intent);
					_activity.finish();
				}
			}
		});
	}
}
