/*
 * A process-wide holder for the chosen top-up method, amount and transaction number, passed
 * between payment steps. CoinPaymentWaitingDialog reads the transaction number from getInstance()
 * when it is shown.
 */
package com.minolor.gemcoinsdk.util;

import com.minolor.gemcoincore.data.GCResponseTopUpMethod;

public class GCMimoPayTempData 
{
	static GCMimoPayTempData instance = new GCMimoPayTempData();
	
	public static GCMimoPayTempData getInstance() 
	{
		return instance;
	}

	/**
	 * Instances built here do not share fields with the one returned by getInstance().
	 */
	public GCMimoPayTempData() {}
	
	GCResponseTopUpMethod topUpmethod;

	/** 충전 금액 **/
	String amount;

	/** 거래 번호 **/
	String tranNo;

	public GCResponseTopUpMethod getTopUpmethod() {
		return topUpmethod;
	}

	public void setTopUpmethod(GCResponseTopUpMethod topUpmethod) {
		this.topUpmethod = topUpmethod;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTranNo() {
		return tranNo;
	}

	public void setTranNo(String tranNo) {
		this.tranNo = tranNo;
	}
	
	
}
