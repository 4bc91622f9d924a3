/*
 * Fetches the logged-in member's balance with a single signed POST and wraps a completed answer in
 * a GCResponseBalance. The email is read from the login-email preference, which GCTRequestLogin
 * stores on success, so a login must come first.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseBalance;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.PayKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GCTRequestBalance extends BaseTask {
	
	private GCTRequestBalance(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	public GCTRequestBalance(Context applicationContext, int taskId, OnGCResponseListener listener,
			String svcCd, String shopKey)
	{
		super(applicationContext, taskId, listener);
		
		this.svcCd = svcCd;
		this.shopKey = shopKey;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	String loginEmail = GcSettings.getPreference(context, GcSettings.loginEmailKey);
    	
    	// shopKey is never sent itself; it only enters the key, e.g. shopKey "k", email "a@b" and
    	// svcCd "s" give md5Hex("ka@bs").
    	String key = CoreUtils.md5Hex(shopKey+loginEmail+svcCd);
    	
    	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
    	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
    	reqParam.add(new BasicNameValuePair("email", loginEmail));
    	reqParam.add(new BasicNameValuePair("key", key));
    	
    	GCResponse response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrlFallback(PayKeys.PAY_BALANCE));
    	// Only a completed call is wrapped; any other code is passed on with its data unchanged.
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
    		// ready결과가 있으니 결과값 response생성
    		JSONObject jobj = (JSONObject)response.getRspData();
    		GCResponseBalance resp = new GCResponseBalance(jobj);
    		response.setRspData(resp);
    	}
    	
		return response;
    }
	
	private String svcCd;
	private String shopKey;
}
