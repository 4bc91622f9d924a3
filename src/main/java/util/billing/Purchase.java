package util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its purchase data (JSON) and the signature of that data.
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    /** Missing fields read as empty strings. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // The exact text is kept, since the signature covers it and not the parsed fields.
        mOriginalJson = jsonPurchaseInfo;
        // Throws JSONException when the text isn't a JSON object; IabHelper turns that into
        // IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
