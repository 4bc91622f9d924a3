package com.zensara.sdk.interfaces;

import com.zensara.sdk.model.PayResult;

/**
 * Stand-in for the Coda payment SDK (see CodaSDK): receives the result of a payment.
 */
public interface PaymentResultHandler {

	void handleResult(PayResult payResult);

	void handleClose(PayResult payResult);
}
