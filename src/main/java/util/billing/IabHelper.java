package util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3): binds to it, lists the purchases the
 * user owns, starts a purchase and checks its result, and consumes purchases. Results come back on
 * the main thread through the listeners.
 */
public class IabHelper {
    /**
     * Google Play's response codes; the negative ones below belong to this helper and never come
     * from Play.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Names of the billing service's bundle keys and item type; they must match the service's
     * exactly.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Results of the worker threads are posted here, so every async listener runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's public key from Google Play, which purchases are checked
     *            against
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the service binding holds no activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Binds to the billing service; the listener learns whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a failed bind answers the listener at once; otherwise it answers when the service
        // connects.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // 3 is the billing API version, passed on every call here. Any code but OK is a
                // failed setup, with a null message.
                int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                logDebug("Billing supported: " + response);
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : null));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made from now on get the "not connected" result. Under BIND_AUTO_CREATE
                // Android reconnects by itself, which calls the setup listener again.
                mService = null;
            }
        };
        // The package limits the bind to Google Play's service; newer Android refuses an implicit
        // service intent.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose doesn't unbind a connection that was never made.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * May be called more than once or before setup. A purchase still in progress is then dropped
     * by handleActivityResult, as its listener is cleared.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Opens Google Play's purchase screen; its answer comes to the activity's onActivityResult with
     * requestCode, which is to hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected."), null);
            return;
        }
        // The last argument is the developer payload, here empty.
        Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        // The result can only be matched to this call through these two; a second launch before
        // the first result replaces the first.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Cleared so a later result with this request code isn't taken for this purchase.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the answer of the purchase screen. A paid purchase reaches the listener only when its
     * data carries Google Play's signature. Returns false for another request's result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different code or no purchase in progress leaves the result to the caller's other
        // handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any answer, so each launch reaches its listener at most once.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing code counts as OK, so success then rests on resultCode and the purchase data.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, dataSignature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // On a failed check the listener still gets the parsed purchase, with
            // IABHELPER_VERIFICATION_FAILED; callers must read the result, not only test the
            // purchase for null.
            if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // The screen closed normally but Google Play refused, e.g. code 7 when the item is
            // owned and not yet consumed.
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Lists the owned purchases on a worker thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // A new thread for each call; the service is called off the main thread and the answer is
        // posted back through mHandler.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
                } else {
                    result = queryPurchases(inventory);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        // The last argument is the continuation token; null asks for the first page of results.
        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        // Data and signatures are paired by index, so lists of different lengths are rejected.
        if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
        }
        try {
            for (int i = 0; i < dataList.size(); ++i) {
                inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
            }
        } catch (Exception e) {
            // One unreadable entry fails the whole query; the inventory given to the listener may
            // still hold the entries read before it.
            return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes the purchase on a worker thread, so that its item can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
                } else if (purchase.getToken() == null || purchase.getToken().length() == 0) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** A text for a response code, of Google Play or of this helper. */
    public static String getResponseDesc(int code) {
        switch (code) {
        case BILLING_RESPONSE_RESULT_OK: return "OK";
        case BILLING_RESPONSE_RESULT_USER_CANCELED: return "user canceled";
        case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "billing unavailable";
        case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "item unavailable";
        case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "developer error";
        case BILLING_RESPONSE_RESULT_ERROR: return "error";
        case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "item already owned";
        case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "item not owned";
        case IABHELPER_REMOTE_EXCEPTION: return "remote exception";
        case IABHELPER_BAD_RESPONSE: return "bad response";
        case IABHELPER_VERIFICATION_FAILED: return "signature verification failed";
        case IABHELPER_SEND_INTENT_FAILED: return "send intent failed";
        case IABHELPER_USER_CANCELLED: return "user cancelled";
        case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "unknown purchase response";
        case IABHELPER_MISSING_TOKEN: return "missing token";
        case IABHELPER_UNKNOWN_ERROR: return "unknown error";
        // Unknown codes still get a text with their number, e.g. 2 gives "unknown response 2".
        default: return "unknown response " + code;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
