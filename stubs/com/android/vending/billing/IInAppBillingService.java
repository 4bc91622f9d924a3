package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for Google Play's in-app billing service (see PlayStore): the interface that the
 * service's binder offers, version 3 of the billing API.
 */
public interface IInAppBillingService extends IInterface {

	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	int isBillingSupported(int apiVersion, String packageName, String type);

	/** RESPONSE_CODE, and BUY_INTENT: the PendingIntent of Play's purchase screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	/** RESPONSE_CODE and the owned items: INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	/** The binder side: the service's object, handed to clients in the same process. */
	abstract class Stub extends Binder implements IInAppBillingService {

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
