/*
 * Parses a history reply into its balance, its total count and a list of CashHistoryItem records.
 * A missing "data" array leaves the list empty. An entry whose read throws JSONException is logged
 * and skipped, so the list can be shorter than the array.
 */
package com.minolor.gemcoincore.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCResponseCashHistory {
	ArrayList 	dataArray = new ArrayList();
	String balance;
	String totalCount;
	
	public GCResponseCashHistory(JSONObject body){
		
		
		this.balance = CashHistoryItem.getStringOrNull(body, "balance");
		this.totalCount = CashHistoryItem.getStringOrNull(body, "totalCount");
		
		JSONArray ja = CashHistoryItem.getJsonArrayOrNull(body, "data");
			
		if(ja != null ){
			for(int i = 0; i < ja.length(); i++){
				try {
					JSONObject temp = (JSONObject ) ja.get(i);
					CashHistoryItem gcinfo = new CashHistoryItem(temp);
					
					dataArray.add(gcinfo);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}
		
	}
}
