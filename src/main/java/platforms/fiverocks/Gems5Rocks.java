/*
 * Wraps the FiveRocks analytics SDK in a lazily created singleton that the game uses for session,
 * user-profile, purchase and event tracking. getInstance initializes the SDK only when GemsManager
 * already has a current activity; otherwise the caller has to call init itself.
 * requestPlacementContent stores the activity and callback in fields that its anonymous listener
 * reads later. The campaign ends through ICampaignEvent.onFinishCampaign when there is no content,
 * when content is dismissed, or at once when no campaign id is configured.
 */
package platforms.fiverocks;

import android.app.Activity;
import android.util.Log;

import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;
import com.telrevel.vikingwars.utils.GemsConfig;

import io.fiverocks.android.ActionRequest;
import io.fiverocks.android.FiveRocks;
import io.fiverocks.android.FiveRocksListener;

import util.billing.Purchase;

public class Gems5Rocks 
{
	public static final String TAG = Gems5Rocks.class.getCanonicalName();
	public static final String FiveRocks_AppId  = "YOUR_FIVEROCKS_APP_ID";
	public static final String FiveRocks_AppKey = "YOUR_FIVEROCKS_APP_KEY";
	
	private static Gems5Rocks m_instance = null;
		
	private Activity m_rollbackActivity = null;
	/**
	 * Read by the listener when a callback fires, so a newer request replaces the callback that an
	 * earlier pending request would have fired.
	 */
	private ICampaignEvent m_eventCampaign = null;
	
	public static Gems5Rocks getInstance()
	{
		if( m_instance == null ){
			m_instance = new Gems5Rocks();
			
			// Without a current activity the instance is returned uninitialized, and a later
			// getInstance call will not retry init because the instance is no longer null.
			Activity activity = GemsManager.getInstance().getCurrentActivity();
			if( activity != null ){
				m_instance.init(activity);
			}
		}

		return m_instance;
	}
	
	public void init(Activity _activity)
	{
		FiveRocks.init(_activity, FiveRocks_AppId, FiveRocks_AppKey);
		
		// The GCM sender id is registered only when a platform interface exists; otherwise push
		// setup is skipped.
		PlatformInterface platform =  GemsManager.getInstance().getPlatformInterface();
        if( platform != null ){
            String strGCMSenderId = platform.getGCMSenderId();
            FiveRocks.setGcmSender(strGCMSenderId);
        }
	}
	
	public void onStart(Activity _activity) 
	{
		FiveRocks.onActivityStart(_activity);
	}
	
	public void onStop(Activity _activity) 
	{
		FiveRocks.onActivityStop(_activity);		
	}	
	
	public void setUserId(String _id)
	{
		FiveRocks.setUserId(_id);
	}
	
	public void setUserLevel(int _level)
	{
		FiveRocks.setUserLevel(_level);
	}
	
	public void setUserFriendCount(int _friendcnt)
	{
		FiveRocks.setUserFriendCount(_friendcnt);
	}
	
	public void setUserCustomInfo(int _index, String _value)
	{
        FiveRocks.setUserCohortVariable(_index, _value);
	}
	
	public void trackPurchase(String _productId, Integer _price)
	{
		Log.d(TAG, "Gems5Rocks trackPurchase productId : " + _productId + " price : " + _price.toString() );
		// The currency code is fixed to IDR, and the boxed price is unwrapped to an int.
		FiveRocks.trackPurchase( _productId, "IDR", _price.intValue(), null );
	}
	
	public void trackEvent(String _category, String _action, String _label, int _value)
	{
		FiveRocks.trackEvent(_category, _action, _label, _value);
	}
	
	public void trackPurchase(Purchase _purchase)
	{
		// Only the SKU is forwarded; the currency is empty and the price is zero.
		FiveRocks.trackPurchase(_purchase.getSku(), "", 0, null);
	}
	
	public interface ICampaignEvent
	{
		void onFinishCampaign( Activity _activity );
	}
	
	public void requestPlacementContent( final Activity _activity, final ICampaignEvent _event )
	{
		m_rollbackActivity = _activity;
		m_eventCampaign = _event;		
		
		// Passes "intro" as the default campaign id for the config lookup.
		String strCampaignId = GemsConfig.getProperty("5rocks.campaign_id", "intro");
		
		// A null id skips the SDK request and finishes the campaign immediately, so a given
		// callback still fires on this path.
		if( strCampaignId == null ){
			if( m_eventCampaign != null ){
				m_eventCampaign.onFinishCampaign( m_rollbackActivity );
			}
		}else{
	        FiveRocks.requestPlacementContent(strCampaignId);
	        Log.d(TAG, "FiveRocks.requestPlacementContent - "+strCampaignId);
        
	        FiveRocks.setListener(new FiveRocksListener() {

	            @Override
	            public void onPlacementContentNone(String placement) {
	            	Log.d(TAG, "onPlacementContentNone");
	            	if( m_eventCampaign != null )
	            		m_eventCampaign.onFinishCampaign( m_rollbackActivity );
	            }

	            @Override
	            public void onPlacementContentReady(String placement) {
	            	Log.d(TAG, "onPlacementContentReady");
	                // Content is shown as soon as it is ready; the finish callback then waits for
	                // the dismiss event.
	                FiveRocks.showPlacementContent(placement);
	            }

	            @Override
	            public void onPlacementContentDismiss(String placement, ActionRequest actionRequest)
	            {
	            	Log.d(TAG, "onPlacementContentDismiss");
	            	if( m_eventCampaign != null )
	            		m_eventCampaign.onFinishCampaign(m_rollbackActivity);
	            }

	            // Show, close and click only log; they do not end the campaign.
	            @Override
	            public void onPlacementContentShow(String placement)
	            {
	            	Log.d(TAG, "onPlacementContentShow");
	            }

	            @Override
	            public void onPlacementContentClose(String placement) 
	            {
	            	Log.d(TAG, "onPlacementContentClose");
	            }

	            @Override
	            public void onPlacementContentClick(String placement,
	                    ActionRequest actionRequest) 
	            {
	            	Log.d(TAG, "onPlacementContentClick");
	            }
	        });
		}
	}
}
