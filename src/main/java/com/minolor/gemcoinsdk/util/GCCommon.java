/*
 * Shared constants for the SDK screens: intent extra keys, action types and result codes, plus a
 * static list of top-up methods.
 */
package com.minolor.gemcoinsdk.util;

import com.minolor.gemcoincore.data.GCResponseTopUpMethod;

import java.util.ArrayList;

public class GCCommon {

	public static final String GC_SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
	
	public final static String ACTION_TYPE = "ActionType";
	
	public final static String REGISTER_EMAIL = "registerEmail";
	public final static String REGISTER_PASSWORD = "registerPassword";
	public final static String BUYITEM_INFO = "buyitemInfo";
	public final static String TOPUP_METHOUD = "topupMethod";
	public final static String SHOW_STATUS_BAR = "show_status_bar";

	/**
	 * This list is shared across screens and stays null until something assigns it.
	 */
	public static ArrayList<GCResponseTopUpMethod> methodArray;
	
	public interface GCActionType
	{
		public final static int BUY_ITEM = 0;
		public final static int TOP_UP = 1;
		public final static int LOGIN = 2;
	}
	
	public interface GCActinCode
	{
		/**
		 * BUY_ITEM_FAILE is 0, BUY_ITEM_SUCCESE is 16, REGSTE_MEMBER_SUCCESE is 32,
		 * REGSTE_ROOTING_ERR is 48 and LOGIN_SUCCESE is 64. BUY_ITEM_SUCCESE has the same value as
		 * GCResult.RESULT_BUY_ITEM.
		 */
		public final static int BUY_ITEM_FAILE = 0;
		public final static int REGSTE_MEMBER_SUCCESE = 0b0100000;	// 32
		public final static int REGSTE_ROOTING_ERR= 0b0110000;				// 48
		public final static int LOGIN_SUCCESE= 0b1000000;					// 64
		public final static int BUY_ITEM_SUCCESE= 0b0010000;				// 16
		
	}
	
	public interface GCResult
	{
		public final static int RESULT_BUY_ITEM = 0b0010000;				// 16
	}

}
