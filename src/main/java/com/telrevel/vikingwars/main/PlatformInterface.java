/*
 * Defines the platform hook layer. Subclasses must implement only billing; every other lifecycle,
 * billing, login, exit, messaging and web view hook is a no-op or a fixed default that a subclass
 * overrides as needed. A few helpers do real work. They open store pages through the market scheme
 * with a web fallback, open the configured official page in a fullscreen GemsWebView, and assemble
 * a key string from hex pieces. When initialization finishes, onInitComplete hands control to
 * ActivityEvent and closes the caller.
 */
package com.telrevel.vikingwars.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.telrevel.vikingwars.gcm.GemsGCMHelper;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsWebView;

import java.math.BigInteger;

import util.billing.Purchase;

public abstract class PlatformInterface
{
	public PlatformInterface() {}

	public abstract void billing(Context _kContext, BillingInfo _kBilling);

	public void billingResult(Context _kContext, int _iError, String _strOrderID) { }
	
	public void onSuccessGemsbilling(Purchase _purchase) { }
	
	public void onLoginFailed(Context _context){}
	
	public void invokeCustomAction(int vIndex) 
	{
		// Forwards with a null object, so a subclass that overrides only the two-argument form
		// handles both call styles.
		this.invokeCustomAction(vIndex, null);
	};

	public void invokeCustomAction(int vIndex, Object _obj)
	{
		
	};
	
	public void openUpdateUri(Activity _kActivity, String _strPackageName)
	{
		try 
		{
		    // A market URI needs an installed app that handles it; without one, startActivity
		    // throws ActivityNotFoundException and the web URL is tried instead. Both paths finish
		    // the calling activity after handing off.
		    _kActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _strPackageName)));
		    _kActivity.finish();
		} 
		catch (android.content.ActivityNotFoundException anfe) 
		{
			_kActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + _strPackageName)));
			_kActivity.finish();
		}
	}
	
	public void openReviewUri(Activity _kActivity, String _strPackageName)
	{
		try 
		{
		    _kActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _strPackageName)));
		} 
		catch (android.content.ActivityNotFoundException anfe) 
		{
			// Unlike openUpdateUri, the caller is left running, and only the web fallback carries
			// reviewId=0.
			_kActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + _strPackageName + "&reviewId=0")));
		}
	}
	
	public void openOfficialPage(Activity _kActivity)
	{
		String strUrl = GemsConfig.getProperty("url.officialPage");
		if(!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
		{
			strUrl = GemsConfig.getBaseUrlMaster() + strUrl;
		}
		
		new GemsWebView(_kActivity, strUrl).setProgress(true).setWebViewType(GemsWebView.eWebViewType.fullscreen).show();
	}
	
	public void onOpenNoticeActivity(Context _kContext)
	{
		
	};
	
	public void onCreate()
	{
		
	};
	public void onDestroy()
	{
		
	};
	public void onStartActivity(Context _kContext)
	{
		
	};
	public void onStopActivity(Context _kContext)
	{
		
	};
	public void onResumeActivity(Context _kContext)
	{
		
	};
	public void onPauseActivity()
	{
		
	};
	public void onRestartActivity(Context _kContext)
	{
		
	};
	public void onCreate_(Activity _activity, Bundle _savedInstance)
	{
		
	};
	public void onDestroy_(Activity _activity)
	{
		
	};
	public void onStart_(Activity _activity)
	{
		
	};
	public void onStop_(Activity _activity)
	{
		
	};
	public void onResume_(Activity _activity)
	{
		
	};
	public void onPause_(Activity _activity)
	{
		
	};
	public void onRestart_(Activity _activity)
	{
		
	};
	public void onSaveInstanceState(Activity _activity, Bundle _savedInstance)
	{
		
	};
	public void onIABStart(String skuId)
	{
		
	};
	public void onIABSuccess(Purchase purchase)
	{
		
	};
	public void onCreateGemsActivity(Bundle savedInstanceState)
	{
		
	};
	public void onResumeGemsActivity(Context _kContext)
	{
		
	};
	public void onDestroyGemsActivity()
	{
		
	};
	public void onCreateActivityInit(Context _kContext)
	{
	
	};
	
	public void onGameStart()
	{
		
	};
	public void onLogout()
	{
		
	};
	public void onOpenExitDialog()
	{
		
	};
	public void onCancelExitDialog(Context _kContext)
	{
		
	};
	
	public void onNewIntent(Intent intent)
	{
		
	};
	
	public void onGameExit(Boolean isLogout, OnGameExitCallback callback) 
	{
		// The default exits at once by running the callback synchronously; a null callback makes
		// this a no-op. Overrides can defer the callback until their own shutdown completes.
		if (callback != null) {
			callback.callback();
		}
	};
	public void onAppForeground()
	{
		
	};
	public boolean needGemsRestart()
	{
		// Defaults to false, so no restart is requested unless a platform subclass says otherwise.
		return false;
	};
	
	public interface OnGameExitCallback {
		public void callback();
	};
		
	public void sendPlatformMessage(String _strPlatformTargetID, String _strMessage)
	{
		
	};
	public void handleJniMessage(Message _kMsg)
	{
		
	};
	
	public String getGCMSenderId(){
		return GemsGCMHelper.SENDER_ID;
	};
	public String getGoogleEncodedRsaPublicKey()
	{
		// Each constant is a hex encoding of one piece of the returned text, declared out of
		// order; the pieces are only joined at the end.
		final String key3x = "56544f6b4f3342745553496b627a4569365a664657574d356e39795767394f473345584868644b6555434849336d6a676b5737523570734850556a6244324761393756316147514a656b35375273534e476b30";
		final String key4x = "596b6134794c766c62526d584e683235547a4274487538545158716f324f695659315630494d396245725831584d4d727670716e65364b7130495755493262573767354935614757754b52686f37524f484e50";
		final String key2x = "7831475849474251686149692b4875516746707852717956746c2f6f624a6174536734764b715a415568584b5a2b506175595845532f45574a56725a4748587479626e7932714a6731757265644f6952496d4c";
		final String key1x = "4d494942496a414e42676b71686b6947397730424151454641414f43415138414d49494243674b43415145416d334a58597a307a6e536e72624133714f634d492f62754e49566f313763485a637a436e625068";
		final String key5x = "51754e524d4a786e2b616832306d73417856446147493568305355796c4a6149306d68306d424b674d6d6b635236664232764d755351494441514142";

		byte[] sKeyBytes = null;
		String key3 = null;
		String key4 = null; 
		String key2 = null;
		String key1 = null;
		String key5 = null;
		
		// Each piece goes through BigInteger and toByteArray, then becomes a String using the
		// platform default charset. toByteArray would prepend a zero byte if a leading hex digit
		// were 8 or above; every piece here starts below 8, so each yields exactly half its digit
		// count in bytes.
		sKeyBytes = new BigInteger(key3x,16).toByteArray();
		key3 = new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key4x,16).toByteArray();
		key4 =  new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key2x,16).toByteArray();
		key2 =  new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key1x,16).toByteArray();
		key1 =  new String(sKeyBytes);
		
		sKeyBytes = new BigInteger(key5x,16).toByteArray();
		key5 =  new String(sKeyBytes);
		
		// Joined in numeric order 1 to 5, not in declaration order; changing this order changes
		// the result.
		String key = key1 + key2 + key3 + key4 + key5;
		
		return key;			
	} 
	
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) { }
	
	public String getEventLinkQueryString()
	{
		return null;
	}
	
	public void refreshFriends()
	{
		
	};
	
	public boolean moveToOAuthLoginAcitity(Activity activity)
	{
		return false;
	};
	
	protected static String stringToHex(String arg) 
	{
		String result = "";
		for (int i = 0; i < arg.length(); i++)
		{
			// Each char is formatted as its code in hex, at least two digits wide, and the whole
			// string is lowercased afterwards. For example, "Az" gives "417a". A char above 0xFF
			// gives more than two digits, and empty input gives "".
			result += String.format("%02X", (int) arg.charAt(i));
		}
		
		result = result.toLowerCase();
		
		return result;
	}

	

	/**
	 * 현재 휴대전화번호를 가져 오도록 하위 클래스에서 구현합니다.
	 * 기본 구현은 빈 문자열을 반환합니다.
	 */
	public String getPhoneNumber(Activity activity)
	{
		return "";
	}
	
	/**
	 * WebView 객체 생성 후 addJavascriptInterface를 호출해야 하는 경우 구현해야 한다.
	 * 
	 */
	public void onWebViewAddJavaScript(WebView _webView, Activity _activity, Dialog _dialog)
	{
		
	}

	public void onWebViewFullScreenAddJavaScript(WebView _webView, Activity _activity)
	{
		
	}
	
	public void onInitComplete(Activity _activity)
	{
		//초기화 관련 코드 작업을 끝내고 ActivityEvent 를 불러줌
		if(_activity != null)
		{
			// Starts ActivityEvent and then finishes the caller, so Back does not return to it;
			// with a null activity nothing happens.
			Intent intentEventActivity = new Intent(_activity, ActivityEvent.class);
			_activity.startActivity(intentEventActivity);
			_activity.finish();
		}
	}
}
