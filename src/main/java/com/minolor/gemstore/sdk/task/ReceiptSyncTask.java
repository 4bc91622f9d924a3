/*
 * Lists the user's receipts for the running app with buyConfirm "N" and calls
 * forceTransactionClose for each one. execute checks IAB validity, then loadReceipts pages through
 * getMyReceiptList into receipts, using the same rowNum paging as ReceiptListTask. When paging
 * ends, closeReceipts walks receipts by index, one server call each, and adds the row returned for
 * each receipt to closedReceipts. After the last receipt it delivers INDETERMINATION_COMPLETED
 * with that list. The first failure on any page or close stops the chain, so later receipts are
 * not processed and earlier results are not delivered.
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

public final class ReceiptSyncTask extends ApiTask {
	/**
	 * Receipts from all pages, read by index in closeReceipts, so the server's row order is the
	 * order of closing.
	 */
	private ArrayList receipts;
	/**
	 * Receipts rebuilt from the server's reply to each close, delivered as the final value.
	 */
	private ArrayList closedReceipts;

	public ReceiptSyncTask(Context ctx, int taskId) {
		super(ctx, taskId);

		this.receipts = new ArrayList();
		this.closedReceipts = new ArrayList();
	}

	/**
	 * IAB 미확정 결재건의 완료 처리
	 */
	private void loadReceipts(int index) {
		String packageName = context.getPackageName();
		String version = "0";
		String buyConfirm = "N";
		String managedOnly = "N";

		// HTTP API 호출
		GSResponse response = GemStoreApi.getMyReceiptList(context, packageName, version,
				buyConfirm, managedOnly, "", Integer.toString(index), "100");
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String resultText = (String) response.value;

		try {
			JSONObject rootObj = new JSONObject(resultText);
			int returnCode = Integer.parseInt(rootObj.getString("return"));
			String message = rootObj.getString("message");
			if (returnCode != 1) {
				deliverResponse(new GSResponse(returnCode, message, null));
				return;
			}

			JSONObject resultObj = rootObj.getJSONArray("result").getJSONObject(0)
					.getJSONObject("Sdk.getMyReceiptList");

			int totalCount = resultObj.getInt("totalCount");

			int lastRowNum = 0;
			if (totalCount > 0) {
				JSONArray rows = resultObj.getJSONArray("row");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);

					GSIABReceipt receipt = new GSIABReceipt();
					receipt.regDate = SdkHelper.parseDate(row.getString("regDate"));
					receipt.iapIndex = row.getString("iapIndex");
					receipt.productId = row.getString("productKey");
					receipt.productType = row.getString("productTypeCode");
					receipt.productTypeText = SdkHelper.getJsonString(row,"productTypeText");
					receipt.subject = row.getString("subject");
					receipt.transactionId = row.getString("transactionID");
					receipt.transactionStatus = row.getString("transactionStatusCode");
					receipt.transactionStatusText = row.getString("transactionStatusText");
					receipt.subscriptionPeriodType = row.getString("billingPeriodType");
					receipt.subscriptionPeriodTypeText = row.getString("billingPeriodTypeText");
					receipt.subscriptionStartDate = SdkHelper.parseDate(row.getString("billingStartDateString"));
					receipt.subscriptionEndDate = SdkHelper.parseDate(row.getString("billingEndDateString"));
					receipt.developerPayload = row.getString("developerPayload");
					receipts.add(receipt);

					int rowNum = Integer.parseInt(row.getString("rowNum"));
					if (lastRowNum < rowNum) {
						lastRowNum = rowNum;
					}
				}
			}
			if (totalCount - 1 > lastRowNum) {
				// 더 불러와야 하는 내역이 있는 경우
				loadReceipts(lastRowNum);

			} else {
				// 처리하지 않은 결재 내역이 있는 경우
				if (receipts.size() > 0) {
					// Closing starts only when at least one receipt was found, so index 0 exists.
					closeReceipts(0);

				} else {
					// An empty result is reported with its own code, not as an empty success.
					deliverResponse(new GSResponse(GSResponse.INDETERMINATION_DOES_NOT_EXISTS,
							"indetermination does not exists", null));
				}
			}

		} catch (JSONException e) {
			// Only JSONException is caught in this method, so a NumberFormatException from a
			// non-numeric return or rowNum field propagates out of execute instead of becoming a
			// response.
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		}
	}

	/**
	 * 결제 미확정 상태의 결제건을 강제로 완료 처리
	 */
	private void closeReceipts(int index) {
		// index stays within receipts: it starts at 0 on a non-empty list, and the recursion below
		// stops at size minus one.
		GSIABReceipt rec = (GSIABReceipt) receipts.get(index);

		GSResponse response = GemStoreApi.forceTransactionClose(context, rec.iapIndex, rec.productId);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		String resultText = (String) response.value;

		try {
			JSONObject rootObj = new JSONObject(resultText);
			int returnCode = Integer.parseInt(rootObj.getString("return"));
			String message = rootObj.getString("message");
			// result is read before the return code is checked, so a failure reply without it
			// throws JSONException and is reported as HTTP_CONNECTION_FAILED rather than with the
			// server's code.
			JSONArray rsParams = rootObj.getJSONArray("result");
			if (returnCode != 1) {
				deliverResponse(new GSResponse(returnCode, message, null));
				return;
			}

			JSONObject resultObj = rsParams.getJSONObject(0).getJSONObject("Sdk.forceTransactionClose");

			// The signature value is not kept, but the key must exist or JSONException ends this
			// close.
			resultObj.getString("signature");

			String row = resultObj.getString("row");
			// row holds JSON array text rather than a nested array, so it is parsed separately,
			// and only its first element is used.
			JSONArray rows = new JSONArray(row);
			// A missing or malformed field in the returned row gives FORCE_TRANSACTION_CLOSE_FAILE
			// with a retry message instead of the generic HTTP error.
			try {
				JSONObject closedRow = rows.getJSONObject(0);

				GSIABReceipt receipt = new GSIABReceipt();
				receipt.regDate = SdkHelper.parseDate(closedRow.getString("regDate"));
				receipt.iapIndex = closedRow.getString("iapIndex");
				receipt.productId = closedRow.getString("productKey");
				receipt.productType = closedRow.getString("productTypeCode");
				receipt.productTypeText = closedRow.getString("productTypeText");
				receipt.subject = closedRow.getString("subject");
				receipt.transactionId = closedRow.getString("transactionID");
				receipt.transactionStatus = closedRow.getString("transactionStatusCode");
				receipt.transactionStatusText = closedRow.getString("transactionStatusText");
				// Unlike the listed receipts, this copy gets no subscription period type or
				// developer payload.
				receipt.subscriptionStartDate = SdkHelper.parseDate(closedRow.getString("billingStartDateString"));
				receipt.subscriptionEndDate = SdkHelper.parseDate(closedRow.getString("billingEndDateString"));
				closedReceipts.add(receipt);
			} catch (JSONException e) {
				deliverResponse(new GSResponse(GSResponse.FORCE_TRANSACTION_CLOSE_FAILE,
						"An error has occurred in the middle of payment. Try again after a while",
						null));
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
			return;

		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
			return;
		}

		// Example: with three receipts, calls run for index 0, 1 and 2; at 2 the test 2 < 2 fails,
		// so closedReceipts with three entries is delivered, each receipt having added one stack
		// frame.
		if (index < receipts.size() - 1) {
			closeReceipts(index + 1);
		} else {
			// 완료 내역 반환
			deliverResponse(new GSResponse(GSResponse.INDETERMINATION_COMPLETED,
					"indetermination completed", closedReceipts));
		}
	}

	private void startReceiptLoad() {
		GSManager manager = GSManager.getInstance();

		GSResponse response = manager.isValid(context, GSManager.VALID_OPTION_IAB);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		loadReceipts(0);
	}

	@Override
	public final void execute() {
		notifyStarted();

		GSManager manager = GSManager.getInstance();

		GSResponse response = manager.isValid(context, GSManager.VALID_OPTION_IAB);
		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		loadReceipts(0);
	}
}
