/*
 * Starts a password-recovery request for an email address. After the public IP step completes, it
 * sends svcCd, email, IP and a timestamp, with an md5Hex key over those four values. It reads no
 * login state and no password. The server's response is returned as is.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.MemberKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class GCTRequestFindPassword extends BaseTask {
	
	private GCTRequestFindPassword(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	public GCTRequestFindPassword(Context applicationContext, int taskId, OnGCResponseListener listener,
			String svcCd, String email)
	{
		super(applicationContext, taskId, listener);
		
		this.svcCd = svcCd;
		this.email = email;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	// If the IP step fails, its response is returned without posting.
    	GCResponse response = CoreUtils.requestPublicIp(context);
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
        	String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
        	String reqDate = CoreUtils.currentTimestamp();
        	
        	
        	// Unlike the login and add-member keys, this one has no password part: only
        	// svcCd+email+ip+reqDate.
        	String key = CoreUtils.md5Hex(svcCd+email+ip+reqDate);
        	
        	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
        	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
        	reqParam.add(new BasicNameValuePair("email", email));
        	reqParam.add(new BasicNameValuePair("ip", ip));
        	reqParam.add(new BasicNameValuePair("reqDate", reqDate));
        	reqParam.add(new BasicNameValuePair("key", key));

        	response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrl(MemberKeys.MEMBER_FIND_PASSWORD));
        	
    	}
    	
		return response;
    }
	
	private String svcCd;
	private String email;
}
