package com.zensara.sdk;

import android.app.Activity;

import com.zensara.sdk.interfaces.PaymentResultHandler;
import com.zensara.sdk.model.ItemInfo;
import com.zensara.sdk.model.PayInfo;
import com.zensara.sdk.model.PayResult;

/**
 * Stand-in for the Coda carrier-billing SDK, which can't be had here. No payment page is opened:
 * the payment closes unpaid, and a new instance of the caller's result handler class is told so.
 */
public class CodaSDK {

	/** Result code of a payment that was not made. */
	public static final int RESULT_NOT_PAID = 1;

	private final Class<?> resultHandlerClass;

	private CodaSDK(Class<?> resultHandlerClass) {
		this.resultHandlerClass = resultHandlerClass;
	}

	public static CodaSDK getInstance(Activity activity, Class<?> resultHandlerClass) {
		return new CodaSDK(resultHandlerClass);
	}

	public void pay(PayInfo payInfo) {
		double total = 0;
		for (ItemInfo item : payInfo.getItems()) {
			total += item.getPrice();
		}
		try {
			PaymentResultHandler handler = (PaymentResultHandler) resultHandlerClass.newInstance();
			handler.handleClose(new PayResult(RESULT_NOT_PAID, total, payInfo.getOrderId()));
		} catch (Exception e) {
			throw new IllegalArgumentException("result handler " + resultHandlerClass, e);
		}
	}
}
