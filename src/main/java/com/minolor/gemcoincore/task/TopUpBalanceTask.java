/*
 * Requests a balance top-up in two network steps. It first looks up the public IP with
 * CoreUtils.requestPublicIp and, only if that call completes, posts the service code, login key,
 * stored email, an MD5 key, the stored IP, the charge method and any non-null extra codes to the
 * top-up endpoint. On a completed post the JSON payload is replaced by a GCResponseTopUpBalance
 * built from it.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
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
 * 잔액충전 작업
 * </pre>
 */
public final class TopUpBalanceTask extends BaseTask {
	/**
	 * Only the public constructor sets these fields, and any of the five extra codes may be null.
	 */
	private String			serviceCode;
	private String			keyPrefix;
	private String			chargeMethod;
	private String			extraCode1;
	private String			extraCode2;
	private String			extraCode3;
	private String			extraCode4;
	private String			extraCode5;

	/**
	 * @param context	컨텍스트
	 */
	private TopUpBalanceTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener) {
		super(context, requestNo, OnGCResponseListener);
	}

	public TopUpBalanceTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener, String serviceCode,
			String keyPrefix, String chargeMethod, String extraCode1, String extraCode2,
			String extraCode3, String extraCode4, String extraCode5) {

		super(context, requestNo, OnGCResponseListener);

		this.serviceCode = serviceCode;
		this.keyPrefix = keyPrefix;
		this.chargeMethod = chargeMethod;
		this.extraCode1 = extraCode1;
		this.extraCode2 = extraCode2;
		this.extraCode3 = extraCode3;
		this.extraCode4 = extraCode4;
		this.extraCode5 = extraCode5;

	}

	@Override
	public final GCResponse excute() {
		
		//선처리 - 공인아이피 얻기
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		// If the IP lookup fails, the top-up post is skipped and the lookup's own response passes
		// through the parse check below unchanged.
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			// These values are read only after the lookup call. The key is the MD5 hex of
			// keyPrefix, email and serviceCode joined in that order, so "p", "a@b" and "S1" hash
			// the input "pa@bS1".
			String loginKey = GcSettings.getLoginKey();
			String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
			String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
			
			//본작업
			String key = CoreUtils.md5Hex(keyPrefix + email + serviceCode);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("svcCd", serviceCode));
			params.add(new BasicNameValuePair("loginKey", loginKey));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("ip", ip));
			params.add(new BasicNameValuePair("chargeMethod", chargeMethod));
			// An extra code is sent as code1 to code5 only when it is non-null, so an empty string
			// is still posted.
			if (extraCode1 != null)
				params.add(new BasicNameValuePair("code1", extraCode1));
			if (extraCode2 != null)
				params.add(new BasicNameValuePair("code2", extraCode2));
			if (extraCode3 != null)
				params.add(new BasicNameValuePair("code3", extraCode3));
			if (extraCode4 != null)
				params.add(new BasicNameValuePair("code4", extraCode4));
			if (extraCode5 != null)
				params.add(new BasicNameValuePair("code5", extraCode5));
			
			// This response replaces the IP lookup response, so from here on the code reflects the
			// top-up call.
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TOPUP));
		}
		
		
		//결과파싱, 리턴값이 정상인 경우
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			// On success the payload is cast to JSONObject and swapped for the parsed top-up
			// object that the listener receives.
			JSONObject jsonDataParent = (JSONObject) gcResponse.getRspData();
			GCResponseTopUpBalance data = new GCResponseTopUpBalance(jsonDataParent);
			gcResponse.setRspData(data);
		}
		return gcResponse;
	}
}
