/*
 * Splits one comma-separated pair into two strings; for "1000,900" the first token becomes
 * faceValue and the second realValue.
 */
package com.minolor.gemcoincore.data;

import java.util.StringTokenizer;

public class GCResAmtItem {
	public String faceValue;
	public String realValue;
	
	public GCResAmtItem(String data){
		StringTokenizer st = new StringTokenizer(data, ",");
		
		int i = 0;
		// Tokens after the second are ignored, and a missing token leaves its field null.
		while(st.hasMoreElements()){
			String wage = st.nextToken();
			if(i == 0){
				this.faceValue = wage;
			}else if (i == 1){
				this.realValue = wage;
			}
			i++;
		}
		
	}

	public String getFaceValue() {
		return faceValue;
	}

	public String getRealValue() {
		return realValue;
	}
	
	
}
