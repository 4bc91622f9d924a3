/*
 * Restores all of the user's in-app receipts for this package. execute announces the start and
 * checks the billing session. loadReceipts then pages through the server's receipt list,
 * converting every row to a GSIABReceipt and collecting them in one list. The list is delivered
 * once, with TASK_COMPLETED, after the last page. A failure on any page delivers only the error,
 * and the receipts gathered so far are dropped.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSIABReceipt;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SdkHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptRestoreTask extends ApiTask {

    public ReceiptRestoreTask(Context context, int taskId) {
        super(context, taskId);
    }

    /**
     * Each pass requests one page starting at startPageIndex, appends its rows and records the
     * highest rowNum seen, which becomes the next start. For example, take totalCount 250 with
     * pages whose highest rowNum is 100, then 200, then 250. The requests start at 0, 100 and 200,
     * and the loop stops when 249 > 250 is false.
     */
    private void loadReceipts(int startPageIndex) {
        ArrayList<GSIABReceipt> receiptList = new ArrayList<>();
        GSResponse apiResponse;
        boolean loadNextPage;

        do {
            int pageIndex = startPageIndex;
            loadNextPage = false;

            String packageName = context.getPackageName();

            // The transaction ID is left empty here. The start index comes from the previous pass,
            // and the page size stays 100.
            apiResponse = GemStoreApi.getMyReceiptList(context,
                    packageName,
                    "0",
                    "Y",
                    "Y",
                    "",
                    Integer.toString(pageIndex),
                    "100");

            if(apiResponse.returnCode != 0) {
                deliverResponse(apiResponse);
                return;
            }

            // parse result
            String strJSON = (String) apiResponse.value;
            // Reset on every pass. When a page reports totalCount 0, rowNum stays 0, the test -1 >
            // 0 fails and an empty list is delivered as a success.
            int totalCnt = 0;

            try {
                JSONObject jsonObject = new JSONObject(strJSON);

                int resultCode = Integer.parseInt(jsonObject.getString("return"));
                String resultMessage = jsonObject.getString("message");

                if(resultCode != 1) {
                    deliverResponse(new GSResponse(resultCode, resultMessage, null));
                    return;
                }

                JSONArray resultJson = jsonObject.getJSONArray("result");

                JSONObject returnObject = resultJson.getJSONObject(0);
                JSONObject getMyReceiptObject = returnObject.getJSONObject("Sdk.getMyReceiptList");
                totalCnt = getMyReceiptObject.getInt("totalCount");

                // Highest rowNum on this page, parsed from each row's string value. A non-numeric
                // value ends the whole restore through the generic catch with a connection-failure
                // code.
                int rowNum = 0;

                if (totalCnt > 0) {
                    JSONArray itemArray = getMyReceiptObject.getJSONArray("row");

                    for (int index_row = 0; index_row < itemArray.length(); index_row++) {
                        JSONObject rowObject = itemArray.getJSONObject(index_row);

                        GSIABReceipt receipt = new GSIABReceipt();
                        receipt.regDate = SdkHelper.parseDate(rowObject.getString("regDate"));
                        receipt.iapIndex = rowObject.getString("iapIndex");
                        receipt.productId = rowObject.getString("productKey");
                        receipt.productType = rowObject.getString("productTypeCode");
                        receipt.productTypeText = SdkHelper.getJsonString(rowObject, "productTypeText");
                        receipt.subject = rowObject.getString("subject");
                        receipt.transactionId = rowObject.getString("transactionID");
                        receipt.transactionStatus = rowObject.getString("transactionStatusCode");
                        receipt.transactionStatusText = rowObject.getString("transactionStatusText");
                        receipt.subscriptionPeriodType = rowObject.getString("billingPeriodType");
                        receipt.subscriptionPeriodTypeText = rowObject.getString("billingPeriodTypeText");
                        receipt.subscriptionStartDate = SdkHelper.parseDate(rowObject.getString("billingStartDateString"));
                        receipt.subscriptionEndDate = SdkHelper.parseDate(rowObject.getString("billingEndDateString"));

                        receiptList.add(receipt);

                        // get last row index
                        if (rowNum < Integer.parseInt(rowObject.getString("rowNum"))) {
                            rowNum = Integer.parseInt(rowObject.getString("rowNum"));
                        }
                    }
                }

                // load again, starting from the last row index
                if (totalCnt - 1 > rowNum) {
                    // Rows remain while totalCount minus one exceeds the last rowNum seen. The
                    // next pass then requests from that rowNum.
                    startPageIndex = rowNum;
                    loadNextPage = true;
                }

            }  catch (JSONException e) {
                e.printStackTrace();
                deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
                return;
            }

         } while(loadNextPage);

        deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, "task completed", receiptList));
    }

    @Override
    public final void execute() {
        requestReceipts();
    }

    private void requestReceipts() {
        notifyStarted();

        // check session
        GSResponse validResponse = GSManager.getInstance().isValid(context, GSManager.VALID_OPTION_IAB);
        if(validResponse.returnCode != 0) {
            deliverResponse(validResponse);
            return;
        }

        // Paging always begins at index 0 once the session check has passed.
        int startPageIndex = 0;
        loadReceipts(startPageIndex);
    }
}
