/*
 * Holds one line of a payment request: code, name, quantity, unit price and sum. The name is
 * URL-encoded in UTF-8 when the object is built, so getNAME returns the encoded form.
 */
package com.minolor.gemcoincore.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GCRequestPaymentItem {

	private String CODE;	
	private String NAME;
	private long COUNT;
	private long DEFAULTPRICE;
	private long PRICESUM;
	
	/**
	 * pricesum is stored as passed, not computed from cnt and price. If encoding throws, the raw
	 * name is kept; otherwise "Gem Pack" becomes "Gem+Pack".
	 */
	public GCRequestPaymentItem(String code, String name, long cnt, long price, long pricesum){
		this.CODE 			= code;
		try {
			this.NAME 			= URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.NAME = name;
		} catch (Exception e) {
			this.NAME = name;
		}
		this.COUNT 			= cnt;
		this.DEFAULTPRICE 	= price;
		this.PRICESUM 		= pricesum;
	}

	public String getCODE() {
		return CODE;
	}

	public long getCOUNT() {
		return COUNT;
	}

	public long getDEFAULTPRICE() {
		return DEFAULTPRICE;
	}

	public String getNAME() {
		return NAME;
	}

	public long getPRICESUM() {
		return PRICESUM;
	}

	public void setCODE(String cODE) {
		CODE = cODE;
	}

	public void setCOUNT(long cOUNT) {
		COUNT = cOUNT;
	}

	public void setDEFAULTPRICE(long dEFAULTPRICE) {
		DEFAULTPRICE = dEFAULTPRICE;
	}

	/**
	 * Unlike the constructor, this stores the value without encoding it.
	 */
	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public void setPRICESUM(long pRICESUM) {
		PRICESUM = pRICESUM;
	}
	
	
}
