/*
 * Fetches a transaction number for a service. It posts the service code, login key, stored email
 * and an MD5 of keyPrefix, email and serviceCode to the transaction-number endpoint. On a
 * completed connection it replaces the JSON payload with the "trNo" value, so the listener
 * receives a String instead of a JSONObject.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.CashHistoryItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.PayKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 
 * <pre>
 * 거래번호 조회
 * 
 * </pre>
 */
public final class TransactionNoTask extends BaseTask {
	private String	serviceCode;
	private String	keyPrefix;

	/**
	 * @param context	컨텍스트
	 */
	public TransactionNoTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener, String serviceCode,
			String keyPrefix) {
		super(context, requestNo, OnGCResponseListener);

		this.serviceCode = serviceCode;
		this.keyPrefix = keyPrefix;

	}

	/**
	 * 작업 실행.
	 */
	@Override
	public final GCResponse excute() {

		// Unlike the top-up task, there is no public IP step, so the post is the only network
		// call.
		String loginKey = GcSettings.getLoginKey();
		String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);

		// The hash input joins keyPrefix, email and serviceCode in that order.
		String key = CoreUtils.md5Hex(keyPrefix + email + serviceCode);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", serviceCode));
		params.add(new BasicNameValuePair("loginKey", loginKey));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("key", key));

		// A response that did not complete is returned as is, keeping HttpPoster's code, message
		// and payload.
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TRANSACTION_NO));

		// 결과파싱, 리턴값이 정상인 경우
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {

			JSONObject jObjectParent = (JSONObject) gcResponse.getRspData();
			// Whatever getStringOrNull returns for "trNo" becomes the whole payload.
			String trNo = CashHistoryItem.getStringOrNull(jObjectParent, "trNo");
			gcResponse.setRspData(trNo);
		}

		return gcResponse;
	}

}
