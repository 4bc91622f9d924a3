/*
 * Carries one GemCoin purchase request from the native bridge to the billing code, building the
 * item code from the gid.
 */
package platforms.gemcoin;

public class GemCoinBillingInfo {
	
	public String m_strItemCode = null;
	public String m_strItemName = null;
	public long   m_ItemPrice  = 0;	
	public int    m_ReceiverUID = 0;		// For Gift
	
	/**
	 * Gift variant: gid 7 gives the code "gid_gift_7", and the receiver uid is recorded.
	 */
	public GemCoinBillingInfo( int _gid, int _ruid, String _itemName, int _price )
	{
		m_strItemCode  = "gid_gift_" + _gid;
		m_strItemName  = _itemName;
		m_ItemPrice   = _price;
		m_ReceiverUID = _ruid;		
	}
	
	public GemCoinBillingInfo( int _gid, String _itemName, long _price )
	{
		m_strItemCode  = "gid_" + _gid;	// sample : gid_220
		m_strItemName  = _itemName;
		m_ItemPrice   = _price;		
	}	
}
