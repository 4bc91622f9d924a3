/*
 * Verifies one in-app purchase against the server's receipt list. The caller stores the
 * client-side receipt with setReceiptData and then runs execute. execute checks the billing
 * session, takes the transaction ID from that receipt, queries the receipt list with that ID and
 * maps the first returned row into a GSIABReceipt. A server status of TRSC0030 yields code 5002
 * with the receipt. Any other status, or no row at all, yields 5003 without it. The transactionId
 * and receipt fields carry state between these steps and into queryPurchase.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSIABReceipt;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SdkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseVerifyTask extends ApiTask {
    /**
     * JSON array text supplied through setReceiptData. It must be set before execute, because the
     * transactionID of its first element drives the whole lookup.
     */
    private String receiptData;
    /**
     * Set from receiptData during verifyPurchase and reused as the filter argument for both
     * receipt-list calls in this class.
     */
    private String transactionId;
    /**
     * Starts as an empty receipt and is replaced by a filled one when the server returns a row.
     * Only a filled instance is ever handed to the callback.
     */
    private GSIABReceipt receipt = new GSIABReceipt();

    public PurchaseVerifyTask(Context context, int callbackHashCode) {
        super(context, callbackHashCode);
    }

    @Override
    public final void execute() {
        verifyPurchase();
    }

    private void verifyPurchase() {
        notifyStarted();

        // check session
        GSResponse validResponse = GSManager.getInstance().isValid(context, GSManager.VALID_OPTION_IAB);
        if(validResponse.returnCode != 0) {
            deliverResponse(validResponse);
            return;
        }

        // take the transaction id of the first receipt entry
        try {
            // For receiptData such as [{"transactionID":"T100"}], this sets transactionId to
            // "T100", and any further elements are ignored. Text that is not an array, an empty
            // array or a missing key each fails with code 7002 before any network call.
            this.transactionId = new JSONArray(receiptData).getJSONObject(0).getString("transactionID");
        } catch (JSONException e) {
            deliverResponse(new GSResponse(7002, "receipt is not valid", null));
            return;
        }

        String packageName = context.getPackageName();

        // get receipt list
        GSResponse apiResponse;
        // Sends the package name, the fixed arguments shown, the transaction ID, a start index of
        // 0 and a size of 100. Only the first returned row is read below.
        apiResponse = GemStoreApi.getMyReceiptList(context,
                packageName,
                "0",
                "Y",
                "N",
                transactionId,
                Integer.toString(0),
                "100");

        if(apiResponse.returnCode != 0) {

            deliverResponse(apiResponse);
            return;
        }

        // parse result
        String receiptList = (String) apiResponse.value;

        // Stays false when totalCount is 0, so an empty list falls through to the not-purchased
        // answer instead of reading a "row" array.
        boolean isFind = false;

        try {
            JSONObject jsonObject = new JSONObject(receiptList);

            // "return" arrives as a string and is parsed to an int. "1" continues, and any other
            // number is relayed with the server's message. Non-numeric text lands in the generic
            // catch as code 2.
            int resultCode = Integer.parseInt(jsonObject.getString("return"));
            String resultMessage = jsonObject.getString("message");

            if(resultCode != 1) {
                deliverResponse(new GSResponse(resultCode, resultMessage, null));
                return;
            }

            JSONArray resultJson = jsonObject.getJSONArray("result");

            JSONObject returnObject = resultJson.getJSONObject(0);
            JSONObject getMyReceiptObject = returnObject.getJSONObject("Sdk.getMyReceiptList");
            int totalCnt = getMyReceiptObject.getInt("totalCount");

            if (totalCnt > 0) {
                JSONArray itemArray = getMyReceiptObject.getJSONArray("row");
                JSONObject rowObject = itemArray.getJSONObject(0);

                // Each server field is copied by name, and the three dates go through
                // SdkHelper.parseDate. A missing key throws and is reported as code 2, so the
                // caller never gets a half-filled receipt.
                receipt = new GSIABReceipt();
                receipt.regDate = SdkHelper.parseDate(rowObject.getString("regDate"));
                receipt.iapIndex = rowObject.getString("iapIndex");
                receipt.productId = rowObject.getString("productKey");
                receipt.productType = rowObject.getString("productTypeCode");
                receipt.productTypeText = rowObject.getString("productTypeText");
                receipt.subject = rowObject.getString("subject");
                receipt.transactionId = rowObject.getString("transactionID");
                receipt.transactionStatus = rowObject.getString("transactionStatusCode");
                receipt.transactionStatusText = rowObject.getString("transactionStatusText");
                receipt.subscriptionPeriodType = rowObject.getString("billingPeriodType");
                receipt.subscriptionPeriodTypeText = rowObject.getString("billingPeriodTypeText");
                receipt.subscriptionStartDate = SdkHelper.parseDate(rowObject.getString("billingStartDateString"));
                receipt.subscriptionEndDate = SdkHelper.parseDate(rowObject.getString("billingEndDateString"));
                receipt.developerPayload = rowObject.getString("developerPayload");

                isFind = true;
            }

        }  catch (JSONException e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(2, "HTTP connection undefined error", null));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(2, "HTTP connection undefined error", null));
            return;
        }

        // Only the status code TRSC0030 counts as a valid purchase and carries the receipt to the
        // caller. Every other outcome reports 5003 with no value, including a found receipt with a
        // different status.
        if(isFind && receipt.transactionStatus.equals("TRSC0030")) {
            deliverResponse(new GSResponse(5002, "is valid purchase", receipt));
        } else if (isFind && !receipt.transactionStatus.equals("")) {
            deliverResponse(new GSResponse(5003, "is not pruchased", null));
        } else {
            deliverResponse(new GSResponse(5003, "is not pruchased", null));
        }
    }

    /**
     * Must be called before execute. The value is read only when verifyPurchase runs.
     */
    public final void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    /**
     * Repeats the receipt-list lookup and row mapping of verifyPurchase for the transactionId
     * already stored. It skips the start notification, the session check and the receiptData
     * parsing, so transactionId must already have been set by a verifyPurchase run. It delivers
     * the same 5002 and 5003 codes and the same error codes.
     */
    private void queryPurchase() {
        String packageName = context.getPackageName();

        GSResponse apiResponse;

        apiResponse = GemStoreApi.getMyReceiptList(context,
                packageName,
                "0",
                "Y",
                "N",
                transactionId,
                Integer.toString(0),
                "100");

        if(apiResponse.returnCode != 0) {
            deliverResponse(apiResponse);
            return;
        }

        // parse result
        String receiptList = (String) apiResponse.value;

        boolean isFind = false;

        try {
            JSONObject jsonObject = new JSONObject(receiptList);

            int resultCode = Integer.parseInt(jsonObject.getString("return"));
            String resultMessage = jsonObject.getString("message");

            if(resultCode != 1) {
                deliverResponse(new GSResponse(resultCode, resultMessage, null));
                return;
            }

            JSONArray resultJson = jsonObject.getJSONArray("result");

            JSONObject returnObject = resultJson.getJSONObject(0);
            JSONObject getMyReceiptObject = returnObject.getJSONObject("Sdk.getMyReceiptList");
            int totalCnt = getMyReceiptObject.getInt("totalCount");

            if (totalCnt > 0) {
                JSONArray itemArray = getMyReceiptObject.getJSONArray("row");
                JSONObject rowObject = itemArray.getJSONObject(0);

                receipt = new GSIABReceipt();
                receipt.regDate = SdkHelper.parseDate(rowObject.getString("regDate"));
                receipt.iapIndex = rowObject.getString("iapIndex");
                receipt.productId = rowObject.getString("productKey");
                receipt.productType = rowObject.getString("productTypeCode");
                receipt.productTypeText = rowObject.getString("productTypeText");
                receipt.subject = rowObject.getString("subject");
                receipt.transactionId = rowObject.getString("transactionID");
                receipt.transactionStatus = rowObject.getString("transactionStatusCode");
                receipt.transactionStatusText = rowObject.getString("transactionStatusText");
                receipt.subscriptionPeriodType = rowObject.getString("billingPeriodType");
                receipt.subscriptionPeriodTypeText = rowObject.getString("billingPeriodTypeText");
                receipt.subscriptionStartDate = SdkHelper.parseDate(rowObject.getString("billingStartDateString"));
                receipt.subscriptionEndDate = SdkHelper.parseDate(rowObject.getString("billingEndDateString"));
                receipt.developerPayload = rowObject.getString("developerPayload");

                isFind = true;
            }

        }  catch (JSONException e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(2, "HTTP connection undefined error", null));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            deliverResponse(new GSResponse(2, "HTTP connection undefined error", null));
            return;
        }

        if(isFind && receipt.transactionStatus.equals("TRSC0030")) {
            deliverResponse(new GSResponse(5002, "is valid purchase", receipt));
        } else if (isFind && !receipt.transactionStatus.equals("")) {
            deliverResponse(new GSResponse(5003, "is not pruchased", null));
        } else {
            deliverResponse(new GSResponse(5003, "is not pruchased", null));
        }
    }
}
