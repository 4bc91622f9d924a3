/*
 * A callback for the payment waiting dialog. CoinPaymentWaitingDialog calls only topupResult.
 */
package com.minolor.gemcoinsdk.util;

import com.minolor.gemcoincore.data.GCResponseTopUpBalance;

public interface OnPaymentWatingResultListener
{

	public void topupResult(GCResponseTopUpBalance topUpBalance);
	
	public void dismiss();
	
}
