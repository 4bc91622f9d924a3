/*
 * Posts svcCd and email to the check-email member endpoint without a key or an IP step. It hands
 * back the raw HttpPoster response, so callers read the server's data directly.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.MemberKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class GCTRequestCheckEmail extends BaseTask {
	
	private String svcCd;
	private String email;
	
	private GCTRequestCheckEmail(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	public GCTRequestCheckEmail(Context applicationContext, int taskId, OnGCResponseListener listener,
			String svcCd, String email)
	{
		super(applicationContext, taskId, listener);
		this.svcCd = svcCd;
		this.email = email;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
    	
    	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
    	reqParam.add(new BasicNameValuePair("email", email));
    	// Success and failure codes alike pass straight through; this task never alters rspData.
    	GCResponse response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrl(MemberKeys.MEMBER_CHECK_EMAIL));
    	
		return response;
    }
	
}
