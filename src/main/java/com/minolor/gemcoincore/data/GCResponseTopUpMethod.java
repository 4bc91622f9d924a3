/*
 * Describes one top-up payment method from a JSON object: codes and names, a count, extension
 * keys, an availability flag and a list of amount options. Absent strings become null and an
 * absent codeCount becomes 0. The amount list is parsed from a single string, so callers get
 * GCResAmtItem objects rather than the raw text.
 */
package com.minolor.gemcoincore.data;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class GCResponseTopUpMethod {

	private String code	;		//결제 수단코드
	private String name	;		//결제 수단명
	private String groupCode;		//결제 그룹 수단코드
	private String groupName;		// 그룹코드명
	private int codeCount;
	private String extKey1;
	private String extKey2;
	private String extSvcCd;
	private String useYn; 		// Y-사용가능, N-사용불가능
	private ArrayList<GCResAmtItem> amtList ;
	
	
	public GCResponseTopUpMethod(JSONObject body){
		
		this.code 		= CashHistoryItem.getStringOrNull(body, "code");
		this.name 		= CashHistoryItem.getStringOrNull(body, "name");
		this.groupCode 	= CashHistoryItem.getStringOrNull(body, "groupCode");
		this.groupName 	= CashHistoryItem.getStringOrNull(body, "groupName");
		this.codeCount 	= CashHistoryItem.getIntOrZero(	 body, "codeCount");
		this.extKey1 	= CashHistoryItem.getStringOrNull(body, "extKey1");
		this.extKey2 	= CashHistoryItem.getStringOrNull(body, "extKey2");
		this.extSvcCd 	= CashHistoryItem.getStringOrNull(body, "extSvcCd");
		this.useYn 		= CashHistoryItem.getStringOrNull(body, "useYn");
		
		// With no useYn in the body, a method whose groupCode equals "VOUCHER", ignoring case,
		// counts as usable ("Y"); any other group gets "N".
		if(useYn == null){
			if(this.groupCode.equalsIgnoreCase("VOUCHER")){
				this.useYn = "Y";
			}
			else{
				this.useYn = "N";	
			}
			
		}
		
		this.amtList 	= new ArrayList<GCResAmtItem>();
		String amtData = CashHistoryItem.getStringOrNull(body, "amtList"); 
		// Entries are separated by "|" and each is a face,real pair; for example
		// "1000,900|5000,4500" yields two items. Null or empty input leaves an empty list that is
		// not null.
		if((amtData != null)&&(amtData.length() > 0)){
			StringTokenizer st = new StringTokenizer(amtData, "|");
			
			while(st.hasMoreElements()){
				String d = st.nextToken();
				amtList.add(new GCResAmtItem(d)); 
			}
		}
	}


	public ArrayList<GCResAmtItem> getAmtList() {
		return amtList;
	}


	public String getCode() {
		return code;
	}

	public int getCodeCount() {
		return codeCount;
	}


	public String getExtKey1() {
		return extKey1;
	}


	public String getExtKey2() {
		return extKey2;
	}


	public String getExtSvcCd() {
		return extSvcCd;
	}


	public String getGroupCode() {
		return groupCode;
	}


	public String getGroupName() {
		return groupName;
	}


	public String getName() {
		return name;
	}


	public String getUseYn() {
		return useYn;
	}
	
	
}
