/*
 * Bridges the native game code and the Java platform services. The native methods are entry points
 * into native code for friend, social and invitation results. The static Java methods are called
 * from the native side. The LINE ones run their GemsLine call later on the UI thread of
 * GemsManager's current activity. The billing and FiveRocks ones wrap their arguments in a Message
 * whose what field selects the action in the Gems JNI handler. So the Java methods return before
 * the requested work has run.
 */
package platforms.minolor;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsManager;

import platforms.fiverocks.FiveRocksUserCohort;
import platforms.gemcoin.GemCoinBillingInfo;
import platforms.line.GemsLine;

public class GemsJNI 
{
	private static final String TAG = GemsJNI.class.getCanonicalName();
	
	// Function for native cpp
	public native static void sendMyFriendInfoToGems( String strJSON, boolean isLast );
	public native static void sendMyGameFriendInfoToGems( String strJSON, boolean isLast );
	
	public native static void invitationResult( int requestCode, String socialId);
	public native static void onCompleteEgoSocialInfo(String strSocialJSON);
	public native static void onCompleteSocialFriendInfo(String strSocialJSON);
	
	public native static void setLocalUserInfo(String key, String val);

	
	// Function for native java

	public static void logout() 
	{
		// Requires a registered current activity; the logout itself runs on that activity's UI
		// thread after this method returns.
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().logout();
    		}
		});		
	}
	
	public static void unregister() 
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().unregister();
    		}
		});		
	}
	
	public static void invite(final String _strSocialId, final String _strMessage) 
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().invite(_strSocialId, _strMessage);
    		}
		});			
	}
	
	public static int getEgoSocialInfo() 
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().getEgoSocialInfo();
    		}
		});		
		
        // The 0 is returned before the UI-thread request runs, so it never reflects the outcome of
        // the request.
        return 0;
	}

	public static int getSocialFriendInfo() 
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().getSocialFriendInfo();
    		}
		});			

		return 0;
	}

	/**
	 * Requests that page of friends (or game friends); it comes back through
	 * sendMyFriendInfoToGems (or sendMyGameFriendInfoToGems).
	 */
	public static int requestMyFriendInfoFromGems(final int _iStartIndex, final int _iCount) 
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				// false selects the friend page rather than the game-friend page; the variant
				// below passes true with the same paging arguments.
				GemsLine.getInstance().requestFriendPage(false, _iStartIndex, _iCount);
			}
		});		
		
		return 0;
	}
	public static int requestMyGameFriendInfoFromGems(final int _iStartIndex, final int _iCount) 
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().requestFriendPage(true, _iStartIndex, _iCount);
			}
		});			

		return 0;
	}
	
	public static void sendMessage( final String _strSocialId, final String _strMessage )
	{
		Activity activity = GemsManager.getInstance().getCurrentActivity();
		activity.runOnUiThread( new Runnable() {	
			@Override
    		public void run()
    		{
				GemsLine.getInstance().sendMessage(_strSocialId, _strMessage);
    		}
		});			
	}
	
	// The following post messages to the JNI handler; msg.what selects the action there.
	
	public static void GemCoinBilling(int gid, String name, int price)
	{
		Message msg = new Message(); 	
		msg.what = Gems.JNI_GEMCOIN_BILLING_BUY;		
		// The three-argument constructor widens the int price to long and builds a "gid_" item
		// code; for example, gid 15 gives "gid_15".
		msg.obj = new GemCoinBillingInfo(gid, name, price);
		Gems.getInstance().getJniHandler().sendMessage(msg);			        		
	}
	
	public static void GemCoinBillingGift(int gid, int receiverUid, String name, int price)
	{
		Message msg = new Message(); 	
		msg.what = Gems.JNI_GEMCOIN_BILLING_GIFT;		
		// The four-argument constructor builds a "gid_gift_" code and stores the receiver uid for
		// the gift purchase.
		msg.obj = new GemCoinBillingInfo(gid, receiverUid, name, price);
		Gems.getInstance().getJniHandler().sendMessage(msg);			        		
	}	
	
	public static void sendUserId_fiverocks( String _id )
	{
		Message msg = new Message(); 	
		msg.what = Gems.JNI_5ROCKS_USER_ID;		
		msg.obj = _id;	
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
	public static void sendUserLevel_fiverocks( int _level )
	{
		Message msg = new Message(); 	
		msg.what = Gems.JNI_5ROCKS_USER_LEVEL;		
		// The level is autoboxed into an Integer so it can travel in msg.obj.
		msg.obj = _level;	
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
	public static void sendUserFriendCount_fiverocks( int _friendCnt )
	{
		Message msg = new Message(); 	
		msg.what = Gems.JNI_5ROCKS_USER_FRIEND_COUNT;		
		msg.obj = _friendCnt;	
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}	
	
	public static void sendUserCohortValue_fiverocks( final int _index, final String _value )
	{
		Message msg = new Message(); 	
		msg.what = Gems.JNI_5ROCKS_USER_CUSTOM_COHORT;		
		// Index and value travel together in one FiveRocksUserCohort because a Message carries a
		// single obj.
		msg.obj = new FiveRocksUserCohort( _index, _value );				
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}
	
	public static void trackPurchase_fiverocks( final String _gid, final int _price )
	{
		Log.d(TAG, "trackPurchase_fiverocks");
		
		Message msg = new Message(); 	
		msg.what = Gems.JNI_5ROCKS_TRACK_PURCHASE;		
		// The pair holds the price first and the gid second, the reverse of the parameter order;
		// for example, gid "220" at price 5000 becomes (5000, "220").
		msg.obj = new Pair<Integer, String>( _price, _gid );		
		Gems.getInstance().getJniHandler().sendMessage(msg);
	}	
}
