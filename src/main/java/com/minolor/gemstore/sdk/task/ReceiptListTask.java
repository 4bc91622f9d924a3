/*
 * Gathers the user's receipts for the running app with buyConfirm set to Y, paging through
 * getMyReceiptList 100 rows at a time. execute checks IAB validity and calls loadReceipts(0). That
 * method appends each row as a GSIABReceipt to the receipts field and calls itself with the
 * highest rowNum seen until totalCount is covered. The accumulated list is delivered once, with
 * TASK_COMPLETED; a failure on any page stops paging and delivers that error instead.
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

public final class ReceiptListTask extends ApiTask {

	/**
	 * Lives for the whole task, so rows from every page collect here, and this same list becomes
	 * the value of the final response.
	 */
	private final ArrayList receipts = new ArrayList();

	public ReceiptListTask(Context ctx, int taskId) {
		super(ctx, taskId);
	}

	/**
	 * IAB 결재건 리스트 조회
	 */
	private void loadReceipts(int index) {
		String packageName = context.getPackageName();
		// Fixed query values: version "0", buyConfirm "Y" where ReceiptSyncTask uses "N",
		// managedOnly "N", an empty parameter, then the start index and a page size of "100".
		String version = "0";
		String buyConfirm = "Y";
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

			// Ends each page as the largest rowNum returned, and becomes the start index of the
			// next request.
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
			// Example, assuming rows numbered from 1: with totalCount 250, pages end at rowNum 100
			// and 200, and 249 > 200 triggers a third request from 200; once lastRowNum reaches
			// 250, 249 > 250 fails and the list is delivered.
			if (totalCount - 1 > lastRowNum) {
				// 더 불러와야 하는 내역이 있는 경우
				loadReceipts(lastRowNum);

			} else {
				deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED,
						"task completed", receipts));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// On a failure, rows from earlier pages stay in receipts but are not delivered.
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		}
	}

	private void startReceiptLoad() {
		notifyStarted();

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
