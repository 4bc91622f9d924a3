/*
 * Turns one JSON transaction record into string fields and supplies the lenient JSON readers that
 * the other response classes call. Each static reader swallows lookup failures and returns a
 * fallback, so callers get null or 0 for an absent or mistyped key instead of an exception. The
 * record's getters are private, so the values set here are read only inside the class.
 */
package com.minolor.gemcoincore.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CashHistoryItem {
	
	private String	    trNo; 			// 거래번호
	private String	    cashTypeCd;		// 구분(사용/충전/차감)
	private String	    info;			// 내용(결제/수당 타입명)
	private String	    cashDat;		// 거래일시
	private String	    cashUseDiv;		// 입출금구분
	private String	    cashAmt;		// 총금액
	private String	    shopNm;			// 가맹점명
	private String	    shopTrNo;		// 가맹거래번호
	
	private GCResponseCashHistory history;

	public CashHistoryItem(){};
	
	/**
	 * Every field becomes null when its key is absent or unreadable, so a partial record still
	 * builds.
	 */
	public CashHistoryItem(JSONObject temp){
		
		this.trNo 			= getStringOrNull(temp, "trNo");
		this.cashTypeCd 	= getStringOrNull(temp, "cashTypeCd");
		this.info 			= getStringOrNull(temp, "info");
		this.cashDat 		= getStringOrNull(temp, "cashDat");
		this.cashUseDiv 	= getStringOrNull(temp, "cashUseDiv");
		this.cashAmt 		= getStringOrNull(temp, "cashAmt");
		this.shopNm 		= getStringOrNull(temp, "shopNm");
		this.shopTrNo 		= getStringOrNull(temp, "shopTrNo");
		
	}
	private String getTrNo() {
		return trNo;
	}
	/**
	 * Any exception from the lookup is dropped and null returned, not only the one for a missing
	 * key.
	 */
	public static String getStringOrNull(JSONObject jo, String key){
		
		String val = null;
		try{
			val = jo.getString(key);
		}catch(JSONException nx){
			
		}catch(Exception x){
			
		}
		
		return val;
	}
	private String getCashTypeCd() {
		return cashTypeCd;
	}
	public static JSONArray getJsonArrayOrNull(JSONObject jo, String key){
		JSONArray dataArr = null;
		try{
			dataArr = jo.getJSONArray(key);
		}catch(JSONException nx){
			
		}catch(Exception x){
			
		}
		return dataArr; 
	}
	
	/**
	 * Only JSONException is caught, so a missing key gives 0, which looks the same as a real 0 in
	 * the body.
	 */
	public static int 	getIntOrZero(JSONObject jo, String key){
		
		int ret = 0;
		
		try{
			ret = jo.getInt(key);
		}catch(JSONException nx){
			
		}
		
		return ret;
	}
	private String getInfo() {
		return info;
	}
	private String getCashDat() {
		return cashDat;
	}
	
	private static  JSONObject getJsonObjectOrNull(JSONObject jo, String key){
		
		JSONObject val = null;
		
		try{
			val = jo.getJSONObject(key);
		}catch(JSONException nx){
			
		}catch(Exception x){
			
		}
		
		return val;
	}
	private String getCashUseDiv() {
		return cashUseDiv;
	}
	private String getCashAmt() {
		return cashAmt;
	}
	private String getShopNm() {
		return shopNm;
	}
	private String getShopTrNo() {
		return shopTrNo;
	}
	
}
