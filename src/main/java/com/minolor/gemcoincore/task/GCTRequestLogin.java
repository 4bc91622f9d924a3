/*
 * Logs a member in and, on success, records the session state that other tasks depend on. After
 * the public IP step, the password is hashed with sha256Hex. That digest is both sent as the
 * password and mixed into an md5Hex key with svcCd, email, IP and timestamp. A completed answer
 * becomes a GCResponseLogin, whose login key, cn, name and email are saved for the balance,
 * history, payment, top-up and login-check tasks.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.common.LoginDbHelper;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseLogin;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.MemberKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GCTRequestLogin extends BaseTask {
	
	private GCTRequestLogin(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	public GCTRequestLogin(Context applicationContext, int taskId, OnGCResponseListener listener,
			String svcCd, String email, String password)
	{
		super(applicationContext, taskId, listener);
		
		this.svcCd = svcCd;
		this.email = email;
		this.password = password;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	GCResponse response = CoreUtils.requestPublicIp(context);
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
	    	String reqDate = CoreUtils.currentTimestamp();
	    	// The raw password is never sent; only this digest goes out and into the key.
	    	String cryptedPassword = CoreUtils.sha256Hex(password);
	    	String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
	    	
	    	String key = CoreUtils.md5Hex(svcCd+email+ip+cryptedPassword+reqDate);
	    	
	    	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
	    	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
	    	reqParam.add(new BasicNameValuePair("email", email));
	    	reqParam.add(new BasicNameValuePair("password", cryptedPassword));
	    	reqParam.add(new BasicNameValuePair("ip", ip));
	    	reqParam.add(new BasicNameValuePair("reqDate", reqDate));
	    	reqParam.add(new BasicNameValuePair("key", key));
	    	
	    	response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrl(MemberKeys.MEMBER_LOGIN));
    	}
    	
    	// Runs only when both the IP step and the login POST completed; otherwise no session state
    	// is touched and the failed response is returned.
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
    		// ready결과가 있으니 결과값 response생성
    		JSONObject jobj = (JSONObject)response.getRspData();
    		GCResponseLogin resp = new GCResponseLogin(jobj);
    		
    		// loginKey 저장
    		GcSettings.setLoginKey(resp.getLoginKey());

    		// 로그인 성공시 Cn, 이름, loginEmail을 저장한다.
    		GcSettings.setPreference(this.context, GcSettings.loginCnKey, resp.getCn());
    		GcSettings.setPreference(this.context, GcSettings.loginNameKey, resp.getName());
    		// The stored email is the one in the server's answer, not the typed email, and later
    		// keys are built from it.
    		GcSettings.setPreference(this.context, GcSettings.loginEmailKey, resp.getEmail());
    		// 로그인 ID 저장
			LoginDbHelper.getInstance(this.context).saveLoginId(resp.getEmail());
    		
    		response.setRspData(resp);
    	}
    	
		return response;
    }
	
	private String svcCd;
	private String email;
	private String password;
}
