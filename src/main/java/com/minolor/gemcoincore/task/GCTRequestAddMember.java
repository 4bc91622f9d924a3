/*
 * Registers a new member. It first runs the public IP step, and only if that step completes does
 * it send a signed POST to the member-add endpoint. A completed answer is then wrapped in a
 * GCResponseAddMember. The key is the md5Hex of svcCd, email, IP, the md5Hex of the password and
 * the request timestamp, so the same IP and timestamp go both into the key and into the sent
 * fields. A failed IP step returns its own response untouched.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseAddMember;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.MemberKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GCTRequestAddMember extends BaseTask {
	
	private GCTRequestAddMember(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	/**
	 * The only public constructor; emailKey is sent only when emailCheck is true.
	 */
	public GCTRequestAddMember(Context applicationContext, int taskId, OnGCResponseListener listener,
			String svcCd, String email, String password,
			String emailKey, boolean emailCheck)
	{
		super(applicationContext, taskId, listener);
		
		this.svcCd = svcCd;
		this.email = email;
		this.password = password;
		this.emailKey = emailKey;
		this.emailCheck = emailCheck;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	GCResponse response = CoreUtils.requestPublicIp(context);
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
        	String reqDate = CoreUtils.currentTimestamp();
        	String cryptedPassword = CoreUtils.md5Hex(password);
        	String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
        	
        	// Changing the order of the concatenated parts changes the key; the password part is
        	// the digest from the line above, not the raw password.
        	String key = CoreUtils.md5Hex(svcCd+email+ip+cryptedPassword+reqDate);
        	
        	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
        	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
        	reqParam.add(new BasicNameValuePair("email", email));
        	reqParam.add(new BasicNameValuePair("password", password));
        	reqParam.add(new BasicNameValuePair("ip", ip));
        	reqParam.add(new BasicNameValuePair("reqDate", reqDate));
        	reqParam.add(new BasicNameValuePair("key", key));
        	// With emailCheck false the request carries emailCheck "N" and no emailKey field at
        	// all.
        	if(emailCheck){
	        	reqParam.add(new BasicNameValuePair("emailCheck", "Y"));
	        	reqParam.add(new BasicNameValuePair("emailKey", emailKey));
        	}else{
	        	reqParam.add(new BasicNameValuePair("emailCheck", "N"));        		
        	}
        	
        	response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrl(MemberKeys.MEMBER_ADD_MEMBER));        	
    	}
    	
    	// Also reached with a failed IP-step response, whose code is not completed, so nothing is
    	// wrapped; on completion the cast assumes rspData holds a JSONObject.
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
    		// ready결과가 있으니 결과값 response생성
    		JSONObject jobj = (JSONObject)response.getRspData();
    		GCResponseAddMember resp = new GCResponseAddMember(jobj);
    		response.setRspData(resp);
    	}
    	
		return response;
    }
	
	private String svcCd;
	private String email;
	private String password;
	private String emailKey;
	private boolean emailCheck;
}
