/*
 * Runs in-app gem purchases through IabHelper and hands each finished purchase to native code for
 * server-side checking before consuming it. init starts setup asynchronously, and only a
 * successful setup sets m_Initialized, which every later entry point checks first. buy, gift and
 * buyInPopupShop launch a purchase flow whose result arrives through onActivityResult into
 * m_PurchaseFinishedListener; it routes the purchase by SKU group to one of three invoke methods,
 * and each one stores a pending purchase, checks its signature locally and calls a native verifier
 * on the GL thread. The matching verifyPurchaseResult method then consumes the pending purchase
 * and moves it to a last slot. Consumption and failed purchases both re-query inventory, and any
 * leftover owned SKU is re-submitted through checkInventory.
 */
package com.telrevel.vikingwars.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import util.billing.IabHelper;
import util.billing.IabResult;
import util.billing.Inventory;
import util.billing.Purchase;
import util.billing.Security;

public class GemsBilling {
	// Debug tag, for logging
	static final String TAG = "Billing";
	
	/**
	 * Set true only inside the setup-finished callback after a successful setup, and cleared by
	 * uninit; calls made before setup completes are ignored.
	 */
	private boolean 			m_Initialized					= false;
    /**
     * Set by the inventory listener once an owned SKU from m_skuSet is found; checkInventory needs
     * it together with a non-null m_Inventory.
     */
    private boolean 			m_HasUnconsumedItem;
    /**
     * Set on the first checkInventory call, so a later inventory result can trigger checkInventory
     * by itself.
     */
    private boolean				m_IsLogin						= false;
    /**
     * Recorded by gift once the purchase flow launches without throwing, read when the native gift
     * check runs, and reset to 0 when a gift result is accepted.
     */
    private Integer				m_friend_uid					= 0;
    /**
     * Popup-shop set id, handled like m_friend_uid but reset to -1 after an accepted popup result.
     */
    private Integer				m_set_id						= -1;
    private Activity 			m_Activity;	
    /**
     * Each flow has a pending purchase awaiting the native result and the last one handed to
     * consumption; the invoke methods compare both by order id to detect repeats.
     */
    private Purchase			m_Purchase;
	private Purchase			m_LastPurchase;
	private Purchase			m_Purchase_Gift;
	private Purchase			m_LastPurchase_Gift;
	private Purchase			m_Purchase_inPopupShop;
	private Purchase			m_LastPurchase_inPopupShop;
	
	/**
	 * Shared by all three invoke methods, so repeats in one flow shift when the next early return
	 * happens in another.
	 */
	private int					m_varifyTryDuplicateCnt			= 0;
	
	/**
	 * Most recent inventory that held a known SKU; a query that finds none leaves the old value in
	 * place.
	 */
	private Inventory			m_Inventory 					= null;

	
	// The helper object
	private IabHelper 			m_Helper;
	
	// request code for the purchase flow
	static final int			RC_REQUEST 						= 10010;
	
	/**
	 * Regular gem SKUs; the purchase listener sends these to invokeVerifyPurchase.
	 */
	static final String SKU_gid_1 = "gid_1";
	static final String SKU_gid_2 = "gid_2";
	static final String SKU_gid_3 = "gid_3";
	static final String SKU_gid_4 = "gid_4";
	static final String SKU_gid_5 = "gid_5";
	static final String SKU_gid_6 = "gid_6";
	static final String SKU_gid_7 = "gid_7";
	static final String SKU_gid_8 = "gid_8";
	static final String SKU_gid_9 = "gid_9";
	
	/**
	 * Gift SKUs, routed to invokeVerifyPurchaseGift.
	 */
	static final String SKU_gid_gift_1 = "gid_gift_1";
	static final String SKU_gid_gift_2 = "gid_gift_2";
	static final String SKU_gid_gift_3 = "gid_gift_3";
	static final String SKU_gid_gift_4 = "gid_gift_4";
	static final String SKU_gid_gift_5 = "gid_gift_5";
	static final String SKU_gid_gift_6 = "gid_gift_6";
	static final String SKU_gid_gift_7 = "gid_gift_7";
	static final String SKU_gid_gift_8 = "gid_gift_8";
	static final String SKU_gid_gift_9 = "gid_gift_9";
	
	/**
	 * These four are in m_skuSet but match none of the purchase listener's groups, so a direct
	 * purchase only logs an unknown SKU; checkInventory can still pick them up from inventory and
	 * send them through invokeVerifyPurchase.
	 */
	static final String SKU_gid_ex1 = "gid_1010";
	static final String SKU_gid_ex2 = "gid_1020";
	static final String SKU_gid_ex3 = "gid_1030";
	static final String SKU_gid_ex4 = "gid_1040";
	
	// popupStore package
	static final String SKU_popup_1 = "gid_20001";
	/**
	 * Popup SKUs, routed to invokeVerifyPurchaseInPopupShop.
	 */
	static final String SKU_popup_2 = "gid_20002";
	static final String SKU_popup_3 = "gid_20003";
	static final String SKU_popup_4 = "gid_20004";
	static final String SKU_popup_5 = "gid_20005";
	static final String SKU_popup_6 = "gid_20006";
	static final String SKU_popup_7 = "gid_20007";
	static final String SKU_popup_8 = "gid_20008";
	static final String SKU_popup_9 = "gid_20009";
	
	/**
	 * All 31 SKUs above; drives the inventory scan, checkInventory and consume logging. HashSet
	 * order is unspecified, so when several are owned, which one is handled first is not fixed.
	 */
	private HashSet<String> m_skuSet;
	private boolean m_bSuccessGemsBilling = false;	// notify platform after a verified consumption

	/**
	 * Package-private; fills m_skuSet once per instance.
	 */
	GemsBilling() {
		m_skuSet = new HashSet<String>();
		m_skuSet.add(SKU_gid_1);
		m_skuSet.add(SKU_gid_2);
		m_skuSet.add(SKU_gid_3);
		m_skuSet.add(SKU_gid_4);
		m_skuSet.add(SKU_gid_5);
		m_skuSet.add(SKU_gid_6);
		m_skuSet.add(SKU_gid_7);
		m_skuSet.add(SKU_gid_8);
		m_skuSet.add(SKU_gid_9);
		
		m_skuSet.add(SKU_gid_gift_1);
		m_skuSet.add(SKU_gid_gift_2);
		m_skuSet.add(SKU_gid_gift_3);
		m_skuSet.add(SKU_gid_gift_4);
		m_skuSet.add(SKU_gid_gift_5);
		m_skuSet.add(SKU_gid_gift_6);
		m_skuSet.add(SKU_gid_gift_7);
		m_skuSet.add(SKU_gid_gift_8);
		m_skuSet.add(SKU_gid_gift_9);
		
		m_skuSet.add(SKU_gid_ex1);
		m_skuSet.add(SKU_gid_ex2);
		m_skuSet.add(SKU_gid_ex3);
		m_skuSet.add(SKU_gid_ex4);
		
		m_skuSet.add(SKU_popup_1);
		m_skuSet.add(SKU_popup_2);
		m_skuSet.add(SKU_popup_3);
		m_skuSet.add(SKU_popup_4);
		m_skuSet.add(SKU_popup_5);
		m_skuSet.add(SKU_popup_6);
		m_skuSet.add(SKU_popup_7);
		m_skuSet.add(SKU_popup_8);
		m_skuSet.add(SKU_popup_9);
	}
	
	/**
	 * True when at least one installed service answers the billing bind action; an empty query
	 * result means billing is treated as unavailable and init stops early.
	 */
	public static boolean isBillingAvailable(Context context) {
		PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);

        if(list.size() > 0){
            return true;
        } 
        return false;
    }
	
	/**
	 * The activity is replaced on every call, even when already initialized, so later purchase
	 * flows and alert dialogs use the newest one. A second call made while setup is still running
	 * creates another helper, because m_Initialized is not yet true.
	 */
	public void init(Activity _ctx) {
		m_Activity = _ctx;
		
		if (!m_Initialized) {
			if (!isBillingAvailable(m_Activity)) {
				Log.i(TAG, "Billing is not available.");
				
				return;
			}
			
			// Create the helper, passing it our context and the public key to
			// verify signatures with
			Log.d(TAG, "Creating IAB helper.");
			// The key comes from the platform interface; see getEncodedPublicKey for the case
			// where that interface is absent.
			m_Helper = new IabHelper(m_Activity, getEncodedPublicKey());
	
			// debug logging stays off
			m_Helper.enableDebugLogging(false, "Billing_lib");
	
			m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
	
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.d(TAG,
								"Problem setting up In-app Billing: " + result);
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					Log.d(TAG, "Setup successful.");
					
					m_Initialized = true;
					// Querying right after setup finds purchases left unconsumed by an earlier
					// session.
					m_Helper.queryInventoryAsync(m_GotInventoryListener);
				}
			});
		}
	}

	/**
	 * Disposes the helper and clears the flag so a later init builds a fresh helper.
	 */
	public void uninit() {
		Log.d(TAG, "Destroying helper.");
		if (m_Helper != null)
		{
			m_Helper.dispose();
		}
		m_Helper = null;
		
		m_Initialized = false;
		m_Activity = null;
	}

	/**
	 * The platform hears onIABStart before the flow launches; if the launch throws, the exception
	 * is only logged and no result follows.
	 */
	public void buy(String _sku_id) {
		Log.d(TAG, "buy(" + _sku_id + ")");
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
			
			return;
		}
		
		PlatformInterface kPlatformInterface = GemsManager.getInstance()
				.getPlatformInterface();
		
		if (kPlatformInterface != null) {
			kPlatformInterface.onIABStart(_sku_id);
		}
		
		try {
			m_Helper.launchPurchaseFlow(m_Activity, _sku_id,
					RC_REQUEST, m_PurchaseFinishedListener);
		} catch (Exception e) {
			Log.e(TAG, "exception: " + e.toString());
		}
	}
	
	/**
	 * Same as buy, but the friend id is kept for the native gift check.
	 */
	public void gift(String _sku_id, Integer _friend_uid) {
		Log.d(TAG, "gift(" + _sku_id + ", " + _friend_uid + ")");
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
			
			return;
		}
		
		PlatformInterface kPlatformInterface = GemsManager.getInstance()
				.getPlatformInterface();
		
		if (kPlatformInterface != null) {
			kPlatformInterface.onIABStart(_sku_id);
		}
		
		try {
			m_Helper.launchPurchaseFlow(m_Activity, _sku_id,
					RC_REQUEST, m_PurchaseFinishedListener);
			// Assigned only when the launch call returns normally, so a thrown launch leaves the
			// previous uid in place.
			m_friend_uid = _friend_uid;
		} catch (Exception e) {
			Log.e(TAG, "exception: " + e.toString());
		}
	}
	
	/**
	 * Same as buy, but the set id is kept for the native popup check.
	 */
	public void buyInPopupShop(String _sku_id, Integer _set_id) {
		Log.d(TAG, "buyInPopupShop(" + _sku_id + ", " + _set_id + ")");
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
			
			return;
		}
		
		PlatformInterface kPlatformInterface = GemsManager.getInstance()
				.getPlatformInterface();
		
		if (kPlatformInterface != null) {
			kPlatformInterface.onIABStart(_sku_id);
		}
		
		try {
			m_Helper.launchPurchaseFlow(m_Activity, _sku_id,
					RC_REQUEST, m_PurchaseFinishedListener);
			// Assigned after the launch returns normally, like m_friend_uid in gift.
			m_set_id = _set_id;
		} catch (Exception e) {
			Log.e(TAG, "exception: " + e.toString());
		}
	}
	
	/**
	 * Marks login before the init check, so an inventory result arriving later can still call back
	 * here.
	 */
	public void checkInventory() {
		Log.d(TAG, "checkInventory().");
		
		m_IsLogin = true;
		
		if (!m_Initialized) {
			return;
		}
		
		if (!m_HasUnconsumedItem || m_Inventory == null) {
			return;
		}
		
		// Re-submits only the first owned SKU found, through the regular verify path whatever its
		// group; other owned SKUs wait for later calls.
		Iterator<String> itor = m_skuSet.iterator();
		while (itor.hasNext()) 
		{
			String skuName = itor.next(); 
			
			if (m_Inventory.hasPurchase(skuName)) 
			{
				Log.d(TAG, "Finish Consuming. sku: " + skuName);
				invokeVerifyPurchase(m_Inventory.getPurchase(skuName));
				break;
			}
		}
	}

	/**
	 * Called with a result code and order id; every accepted branch needs the order id to equal
	 * the pending m_Purchase. For example, result 0 with order A while A is pending consumes A,
	 * moves it to m_LastPurchase and clears m_Purchase. A mismatch or any other code only logs,
	 * and the purchase stays pending.
	 */
	public void verifyPurchaseResult(int _result, String _orderId) {
		Log.d(TAG, "verifyPurchaseResult()");
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
			
			return;
		}
		
		if (_result >= 0 && m_Purchase != null && m_Purchase.getOrderId().equals(_orderId)) {
			Log.d(TAG, "varify ok. start consumption. order: " + _orderId);
			
			try 
			{
				// Set before consumeAsync so the consume listener notifies the platform; the catch
				// clears it again.
				m_bSuccessGemsBilling = true;
				m_Helper.consumeAsync(m_Purchase, m_ConsumeFinishedListener);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "exception: verifyPurchaseResult " + ex.getMessage());
				m_bSuccessGemsBilling = false;
			}
			
			// Moved to the last slot even if consumeAsync threw, so a later repeat of this order
			// is still detected as a duplicate.
			m_LastPurchase = m_Purchase;
			m_Purchase = null;
		}
		else if (-96 == _result && m_Purchase != null && m_Purchase.getOrderId().equals(_orderId)) {
			m_Helper.consumeAsync(m_Purchase, m_ConsumeFinishedListener);
			
			m_LastPurchase = m_Purchase;
			m_Purchase = null;
		}
		else if (-357 == _result && m_Purchase != null && m_Purchase.getOrderId().equals(_orderId)) {
			m_Helper.consumeAsync(m_Purchase, m_ConsumeFinishedListener);
			
			m_LastPurchase = m_Purchase;
			m_Purchase = null;
		}
		else
		{
			Log.e(TAG, "varify failed. order: " + _orderId);
		}
	}
	
	/**
	 * Accepts codes >= 0 and -96; unlike the regular and popup flows, -357 falls through to the
	 * failure log here.
	 */
	public void verifyPurchaseResultGift(int _result, String _orderId) {
		Log.d(TAG, "verifyPurchaseResultGift()");		
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
			
			return;
		}
		
		if (_result >= 0 && m_Purchase_Gift != null && m_Purchase_Gift.getOrderId().equals(_orderId)) {
			Log.d(TAG, "varify ok. start consumption. order: " + _orderId);
			
			try 
			{
				m_bSuccessGemsBilling = true;
				m_Helper.consumeAsync(m_Purchase_Gift, m_ConsumeFinishedListener);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "exception: verifyPurchaseResultGift " + ex.getMessage());
				m_bSuccessGemsBilling = false;
			}
			
			m_LastPurchase_Gift = m_Purchase_Gift;
			m_Purchase_Gift = null;
			// Clearing the uid keeps it from being reused for a later gift.
			m_friend_uid = 0;
		}
		else if (-96 == _result && m_Purchase_Gift != null && m_Purchase_Gift.getOrderId().equals(_orderId)) {
			m_Helper.consumeAsync(m_Purchase_Gift, m_ConsumeFinishedListener);
			
			m_LastPurchase_Gift = m_Purchase_Gift;
			m_Purchase_Gift = null;
			m_friend_uid = 0;
		}
		else
		{
			Log.e(TAG, "varify failed. order: " + _orderId);
		}
	}
	
	/**
	 * Accepts the same three codes as verifyPurchaseResult, and resets the set id to -1 on each
	 * accepted branch.
	 */
	public void verifyPurchaseResultInPopupShop(int _result, String _orderId) {
		Log.d(TAG, "verifyPurchaseResultInPopupShop()");		
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
			
			return;
		}
		
		if (_result >= 0 && m_Purchase_inPopupShop != null && m_Purchase_inPopupShop.getOrderId().equals(_orderId)) {
			Log.d(TAG, "varify ok. start consumption. order: " + _orderId);
			
			try 
			{
				m_bSuccessGemsBilling = true;
				m_Helper.consumeAsync(m_Purchase_inPopupShop, m_ConsumeFinishedListener);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "exception: verifyPurchaseResultInPopupShop " + ex.getMessage());
				m_bSuccessGemsBilling = false;
			}
			
			m_LastPurchase_inPopupShop = m_Purchase_inPopupShop;
			m_Purchase_inPopupShop = null;
			m_set_id = -1;
		}
		else if (-96 == _result && m_Purchase_inPopupShop != null && m_Purchase_inPopupShop.getOrderId().equals(_orderId)) {
			m_Helper.consumeAsync(m_Purchase_inPopupShop, m_ConsumeFinishedListener);
			
			m_LastPurchase_inPopupShop = m_Purchase_inPopupShop;
			m_Purchase_inPopupShop = null;
			m_set_id = -1;
		}
		else if (-357 == _result && m_Purchase_inPopupShop != null && m_Purchase_inPopupShop.getOrderId().equals(_orderId)) {
			m_Helper.consumeAsync(m_Purchase_inPopupShop, m_ConsumeFinishedListener);
			
			m_LastPurchase_inPopupShop = m_Purchase_inPopupShop;
			m_Purchase_inPopupShop = null;
			m_set_id = -1;
		}
		else
		{
			Log.e(TAG, "varify failed. order: " + _orderId);
		}
	}
	
	
	/**
	 * True only when the helper claimed the result; before setup finishes it returns false without
	 * touching the helper.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		
		if (!m_Initialized) {
			Log.d(TAG, "initialize failed.");
		}
		else
		{
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
			
			// Pass on the activity result to the helper for handling
			if (m_Helper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns an empty string and logs an error when the platform interface is missing.
	 */
	private String getEncodedPublicKey() {
		PlatformInterface kPlatformInterface = GemsManager.getInstance()
				.getPlatformInterface();
		
		if (kPlatformInterface != null) {
			return kPlatformInterface.getGoogleEncodedRsaPublicKey();
		}

		Log.e(TAG, "getEncodedPublicKey() platform not initialized.");
		
		return "";
	}

	// Called when a purchase flow finishes.
	IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Called by the helper when a purchase flow ends. Failure codes -1005 and 1 do nothing
		// further, 7 re-queries inventory, and any other failure logs a warning and re-queries. On
		// success the platform gets onIABSuccess before routing.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Is it a failure?
			if (result.isFailure()) {
				switch (result.getResponse()) {
				case -1005:
				case 1:
					break;
				case 7:
					m_Helper.queryInventoryAsync(m_GotInventoryListener);
					break;
				default:
					Log.w(TAG, "Error purchasing: " + result);
					m_Helper.queryInventoryAsync(m_GotInventoryListener);
					break;
				}
				
				return;
			}
					
			// 구매 성공 
			PlatformInterface kPlatformInterface = GemsManager.getInstance()
					.getPlatformInterface();
					
					if (kPlatformInterface != null) {
						kPlatformInterface.onIABSuccess(purchase);
					}
			
			// Routes by SKU group; a SKU in no group is only logged.
			if (purchase.getSku().equals(SKU_gid_1) ||
				purchase.getSku().equals(SKU_gid_2) ||
				purchase.getSku().equals(SKU_gid_3) ||
				purchase.getSku().equals(SKU_gid_4) ||
				purchase.getSku().equals(SKU_gid_5) ||
				purchase.getSku().equals(SKU_gid_6) ||
				purchase.getSku().equals(SKU_gid_7) ||
				purchase.getSku().equals(SKU_gid_8) ||
				purchase.getSku().equals(SKU_gid_9)) {
				
				Log.d(TAG, "Purchase successful. start verify. sku: " + purchase.getSku());
				
				invokeVerifyPurchase(purchase);
			}
			else if (purchase.getSku().equals(SKU_gid_gift_1) ||
					purchase.getSku().equals(SKU_gid_gift_2) ||
					purchase.getSku().equals(SKU_gid_gift_3) ||
					purchase.getSku().equals(SKU_gid_gift_4) ||
					purchase.getSku().equals(SKU_gid_gift_5) ||
					purchase.getSku().equals(SKU_gid_gift_6) ||
					purchase.getSku().equals(SKU_gid_gift_7) ||
					purchase.getSku().equals(SKU_gid_gift_8) ||
					purchase.getSku().equals(SKU_gid_gift_9)){
				
				Log.d(TAG, "Purchase successful. start verify. sku: " + purchase.getSku());
				
				invokeVerifyPurchaseGift(purchase);
			}
			else if (purchase.getSku().equals(SKU_popup_1) ||
					purchase.getSku().equals(SKU_popup_2) ||
					purchase.getSku().equals(SKU_popup_3) ||
					purchase.getSku().equals(SKU_popup_4) ||
					purchase.getSku().equals(SKU_popup_5) ||
					purchase.getSku().equals(SKU_popup_6) || 
					purchase.getSku().equals(SKU_popup_7) || 
					purchase.getSku().equals(SKU_popup_8) || 
					purchase.getSku().equals(SKU_popup_9)) { 
					
					Log.d(TAG, "Purchase popupStore package successful. start verify. sku: " + purchase.getSku());
					
					invokeVerifyPurchaseInPopupShop(purchase);
			}
			else
			{
				Log.d(TAG, "Purchase successful. Unknown sku: " + purchase.getSku());
			}
			
			// Runs after every successful purchase. If the invoke method has just filled its
			// pending slot, the inventory listener's guard keeps it from re-submitting the same
			// purchase.
			m_Helper.queryInventoryAsync(m_GotInventoryListener);
		}
	};

	
	IabHelper.QueryInventoryFinishedListener m_GotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// On failure, shows an alert through m_Activity. Otherwise it stops at the first owned
		// known SKU, stores the inventory, and calls checkInventory only after login and while all
		// three pending slots are empty.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {				
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {	
				Complain("Failed to query inventory: " + result);
				return;
			}
			
			Log.d(TAG, "Query inventory was successful.");
			
			Iterator<String> itor = m_skuSet.iterator();
			while (itor.hasNext()) 
			{
				String skuName = itor.next(); 
				
				if (!inventory.hasPurchase(skuName)) {
					continue;
				}
				
				Log.d(TAG, "Has unconsume item");
				
				m_Inventory = inventory;
				m_HasUnconsumedItem = true;
				
				if (m_IsLogin && m_Purchase == null && m_Purchase_Gift == null && m_Purchase_inPopupShop == null) {
					checkInventory();
				}
				
				break;
			}
			
			Log.d(TAG, "Initial inventory query finished.");
		}
	};

	IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Notifies the platform only when the flag is set and the platform interface exists; with
		// no interface, the flag stays true for the next consume.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				if (m_bSuccessGemsBilling)
				{
					PlatformInterface kPlatformInterface = GemsManager.getInstance()
							.getPlatformInterface();
							
							if (kPlatformInterface != null) {
								kPlatformInterface.onSuccessGemsbilling(purchase);
								
								m_bSuccessGemsBilling = false;
							}
				}
				
				if (m_skuSet.contains(purchase.getSku()) == true) {
					Log.d(TAG, "Consumption successful. Provisioning. sku: " + purchase.getSku());
				}
				else
				{
					Log.d(TAG, "Consumption successful. Unknown sku: " + purchase.getSku());
				}
			}
			else {
				Log.e(TAG, "Error while consuming: " + result);
			}
			
			Log.d(TAG, "End consumption flow.");
			
			// Re-queries after success or failure; a failed consume leaves the purchase owned, so
			// the next inventory scan finds it again.
			m_Helper.queryInventoryAsync(m_GotInventoryListener);
		}
	};
	
	/**
	 * Logs the message and then shows it in a dialog.
	 */
	void Complain(String _message) {
		Log.e(TAG, "Error: " + _message);
		Alert("Error: " + _message);
	}

	/**
	 * Builds the dialog on m_Activity, so it needs init to have run and uninit not to have cleared
	 * it.
	 */
	void Alert(String _message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(m_Activity);
		bld.setMessage(_message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + _message);
		bld.create().show();
	}
	
	/**
	 * Returns early on null. It then checks repeats, stores the purchase as pending and verifies
	 * the signature locally, and only on success schedules the native check.
	 */
	private void invokeVerifyPurchase(final Purchase _purchase) {
		if (_purchase == null) {
			Log.w(TAG, "invokeVerifyPurchase(). _purchase is null.");
			
			return;
		}
		
		if ((m_Purchase != null && m_Purchase.getOrderId().equals(_purchase.getOrderId())) ||
			(m_LastPurchase != null && m_LastPurchase.getOrderId().equals(_purchase.getOrderId()))) 
		{
			Log.d(TAG, "in verify step.");
			
			// The counter is incremented before the modulo check, so from 0 the first and second
			// repeats go on to verify again and the third returns early (1, 2, 3 gives 3 % 3 ==
			// 0).
			if (++m_varifyTryDuplicateCnt % 3 == 0)
			{
				return;
			}
		}
		
		Log.d(TAG, "invokeVerifyPurchase()");
		
		// Stored before the signature check, so a purchase that fails locally still stays pending
		// and blocks the inventory listener's automatic recheck.
		m_Purchase = _purchase;
		
		final String signedData = _purchase.getOriginalJson();
		final String signature = _purchase.getSignature();
		
		boolean bVerified = Security.verifyPurchase(getEncodedPublicKey(), signedData, signature);
		
		if (bVerified) {
			Log.d(TAG, "verifyPurchase(). signedData: " + signedData);

			// The native call runs on the game's GL thread, with the JSON and signature captured
			// as finals.
			Gems.getInstance()
					.runOnGLThread(new Runnable() {
						public void run() {
							verifyPurchase(signedData, signature);
						}
					});
		}
	}
	
	/**
	 * Same steps as invokeVerifyPurchase, using the gift slots.
	 */
	private void invokeVerifyPurchaseGift(final Purchase _purchase) {
		if (_purchase == null) {
			Log.w(TAG, "invokeVerifyPurchaseGift(). _purchase is null.");
			
			return;
		}
		
		if ((m_Purchase_Gift != null && m_Purchase_Gift.getOrderId().equals(_purchase.getOrderId())) ||
			(m_LastPurchase_Gift != null && m_LastPurchase_Gift.getOrderId().equals(_purchase.getOrderId()))) 
		{
			Log.d(TAG, "in verify step.");
			
			if (++m_varifyTryDuplicateCnt % 3 == 0)
			{
				return;
			}
		}
		
		Log.d(TAG, "invokeVerifyPurchaseGift()");
		
		m_Purchase_Gift = _purchase;
		
		final String signedData = _purchase.getOriginalJson();
		final String signature = _purchase.getSignature();
		
		boolean bVerified = Security.verifyPurchase(getEncodedPublicKey(), signedData, signature);
		
		if (bVerified) {
			Log.d(TAG, "verifyPurchaseGift(). signedData: " + signedData);

			Gems.getInstance()
					.runOnGLThread(new Runnable() {
						public void run() {
							// m_friend_uid is read when the runnable runs, not when it is queued.
							verifyPurchaseGift(signedData, signature, m_friend_uid);
						}
					});
		}
	}
	
	/**
	 * Same steps as invokeVerifyPurchase, using the popup slots.
	 */
	private void invokeVerifyPurchaseInPopupShop(final Purchase _purchase) {
		if (_purchase == null) {
			Log.w(TAG, "invokeVerifyPurchaseInPopupShop(). _purchase is null.");
			
			return;
		}
		
		if ((m_Purchase_inPopupShop != null && m_Purchase_inPopupShop.getOrderId().equals(_purchase.getOrderId())) ||
			(m_LastPurchase_inPopupShop != null && m_LastPurchase_inPopupShop.getOrderId().equals(_purchase.getOrderId()))) 
		{
			Log.d(TAG, "in verify step.");
			
			if (++m_varifyTryDuplicateCnt % 3 == 0)
			{
				return;
			}
		}
		
		Log.d(TAG, "invokeVerifyPurchaseInPopupShop()");
		
		m_Purchase_inPopupShop = _purchase;
		
		final String signedData = _purchase.getOriginalJson();
		final String signature = _purchase.getSignature();
		
		boolean bVerified = Security.verifyPurchase(getEncodedPublicKey(), signedData, signature);
		
		if (bVerified) {
			Log.d(TAG, "VerifyPurchaseInPopupShop(). signedData: " + signedData);

			Gems.getInstance()
					.runOnGLThread(new Runnable() {
						public void run() {
							// m_set_id is read when the runnable runs, so a change before then is
							// what native code receives.
							verifyPurchaseInPopupShop(signedData, signature, m_set_id);
						}
					});
		}
	}
	
	/**
	 * Native verifiers; each receives the raw purchase JSON and its signature, plus the friend uid
	 * or set id for the gift and popup flows.
	 */
	private native void verifyPurchase(String _signedData, String _signature);
	private native void verifyPurchaseGift(String _signedData, String _signature, int _friend_uid);
	private native void verifyPurchaseInPopupShop(String _signedData, String _signature, int _set_id);
}
