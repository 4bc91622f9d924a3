/*
 * Drives GemCoin purchases: onCreate initializes the SDK, buyItem starts a purchase tagged with a
 * fresh UUID, and onActivityResult hands a successful result to native verification on the GL
 * thread. The UUID and gift fields hold a single pending purchase between the buy call and its
 * result.
 */
package platforms.gemcoin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.data.GCPayItemParcelable;
import com.minolor.gemcoinsdk.GemCoinManager;
import com.telrevel.vikingwars.main.Gems;

import java.util.UUID;

public class GemsGemCoin {
	private final static String TAG = "GemCoin";

	private static String SHOP_KEY = "YOUR_GEMCOIN_SHOP_KEY";
	private static String SEVICE_CODE = "YOUR_GEMCOIN_SERVICE_CODE";

	private static GemsGemCoin m_instance = null;
	
	private Boolean m_bEnableLog = false;

	
	public static GemsGemCoin getInstance()
	{
		if( m_instance == null ){
			m_instance = new GemsGemCoin();
		}
		return m_instance;
	}

	public void onCreate(Activity _activity)
	{
		GemCoinManager.init(_activity, SEVICE_CODE, SHOP_KEY);	
		GemCoinManager.setEnableLog(m_bEnableLog);
	}	
	
	public void buyItem(Activity _activity, String _itemCode, String _itemName, long _price)
	{		
		Log.d(TAG, "[GemCoin Buy Item] item code :" + _itemCode + "  itemName : " + _itemName + "  price : " + _price );
		// Stored so the later result can be verified against this exact request; a second buy
		// before the result arrives overwrites it.
		m_strUUID = UUID.randomUUID().toString();
		GCPayItemParcelable itemInfo = new GCPayItemParcelable(_itemCode, _itemName, _price, m_strUUID);		
		GemCoinManager.startBuyItem(_activity, itemInfo, 0);
	}
	
	public void buyItemForGift( Activity _activity, String _itemCode, int _iReceiverUid, String _itemName, long _price)
	{
		Log.d(TAG, "[GemCoin Gift Item] item code :" + _itemCode + "  itemName : " + _itemName + "  price : " + _price + "  uid : " + _iReceiverUid);
		buyItem(_activity, _itemCode, _itemName, _price);
		// Set after buyItem, which does not touch the gift fields; they stay set until a
		// successful result clears them.
		m_iReceiverUid = _iReceiverUid;
		m_bIsGift = true;		
	}
	
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) {
		// 16 / 16: GemCoin item purchase request completed successfully
		if (requestCode == 16 && resultCode == 16)
		{
			// The login email is read here on the calling thread, then captured by the GL-thread
			// task.
			final String email = GCManager.getInstance().getLoginEmail(_activity);                

			Gems.getInstance().runOnGLThread( new Runnable() {
				
				@Override
				public void run() {
			    	// The fields are read and reset inside the GL-thread task, so verification
			    	// sees the values that are current when the task runs.
			    	requestVerifyPurchase(email, m_strUUID, m_bIsGift, m_iReceiverUid);
			    	m_strUUID = null;
			    	m_bIsGift = false;
			    	m_iReceiverUid = 0;
				}
			});
		}        	            	  
	}
	
	Boolean m_bIsGift = false;
	int     m_iReceiverUid = 0;
	String m_strUUID = null;
	
    private native void requestVerifyPurchase(String email, String uuid, boolean isGift, int receiverUid);		
}
