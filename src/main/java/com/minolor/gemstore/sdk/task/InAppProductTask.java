/*
 * Fetches the in-app products offered for the running app and delivers them as an ArrayList of
 * GSIABProduct. execute checks IAB validity and reads the installed versionCode from
 * PackageManager. It then passes the package name and version code to getInAppItemList and maps
 * each row of the reply into a product. Any failure ends in a single deliverResponse carrying an
 * error code and a null value, so no partial list is returned.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSIABProduct;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SdkHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InAppProductTask extends ApiTask {

	public InAppProductTask(Context ctx, int taskId) {
		super(ctx, taskId);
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

		String packageName = context.getPackageName();

		// 현재 인스톨된 앱의 버전 코드(숫자)
		PackageInfo packageInfo;

		try {
			// Flags 0 asks only for the basic PackageInfo, which is enough for versionCode; a
			// lookup failure ends the task with UNDEFINED.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.UNDEFINED,
					"NameNotFoundException", null));
			return;
		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.UNDEFINED,
					"NameNotFoundException", null));
			return;
		}

		int versionCode = packageInfo.versionCode;

		// HTTP API 호출
		response = GemStoreApi.getInAppItemList(context, packageName, versionCode);

		if (response.returnCode != 0) {
			deliverResponse(response);
			return;
		}

		ArrayList products = new ArrayList();
		String resultText = (String) response.value;

		try {
			JSONObject rootObj = new JSONObject(resultText);
			int returnCode = Integer.parseInt(rootObj.getString("return"));
			String message = rootObj.getString("message");
			if (returnCode != 1) {
				deliverResponse(new GSResponse(returnCode, message, null));
				return;
			}

			// The payload is the object keyed Sdk.getInAppItemList inside the first element of the
			// result array; any missing level throws JSONException.
			JSONObject resultObj = rootObj.getJSONArray("result").getJSONObject(0)
					.getJSONObject("Sdk.getInAppItemList");

			// With totalCount 0 the row array is never read, so the reply may omit it, and the
			// caller gets an empty list with TASK_COMPLETED.
			int totalCount = resultObj.getInt("totalCount");

			if (totalCount != 0) {
				JSONArray rows = resultObj.getJSONArray("row");
				// The loop follows the array length, not totalCount, so every row actually
				// returned is kept even if the two disagree.
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);

					GSIABProduct product = new GSIABProduct();
					product.productId = row.getString("productKey");
					product.productType = row.getString("productTypeCode");
					product.productTypeText = row.getString("productTypeText");
					product.subject = row.getString("subject");
					product.explanation = row.getString("explanation");
					// basePrice arrives as text; a value such as 1000.5 fails Integer.parseInt,
					// and the whole list is dropped in favour of HTTP_CONNECTION_FAILED.
					product.price = Integer.parseInt(row.getString("basePrice"));
					product.regDate = SdkHelper.parseDate(row.getString("regDate"));
					product.billingPeriodType = row.getString("billingPeriodTypeCode");
					product.billingPeriodTypeText = row.getString("billingPeriodTypeText");
					product.apkName = row.getString("apkName");
					product.apkIconImageUrl = row.getString("apkIconImageUrl");
					product.companyName = row.getString("companyName");
					products.add(product);
				}
			}

			deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED,
					"task completed", products));

		} catch (JSONException e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		} catch (Exception e) {
			e.printStackTrace();
			deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED,
					"HTTP connection undefined error", null));
		}
	}
}
