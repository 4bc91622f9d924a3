/*
 * Requests the logged-in member's cash history, optionally narrowed by use type and by a start and
 * end date, and wraps a completed answer in a GCResponseCashHistory. Each filter becomes a POST
 * field only when it has a value. The signing key uses only shopKey, the stored login email and
 * svcCd, so the filters never change it. The login email is the one GCTRequestLogin stores.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseCashHistory;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.PayKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GCTRequestCashHistory extends BaseTask {
	
	private GCTRequestCashHistory(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	/*
	* @param 		useDiv		캐시사용구분 ("1":사용, "2":적립), 미설정시 적립,사용
	* @param start  start Date 시작 Date
	* @param end  end Date 종료 Date
	*/
	public GCTRequestCashHistory(Context applicationContext, int taskId, OnGCResponseListener listener,
			String svcCd, String shopKey, String useDiv, Date start, Date end)
	{
		super(applicationContext, taskId, listener);
		
		this.svcCd = svcCd;
		this.shopKey = shopKey;
		this.useDiv = useDiv;
		this.startDate = start;
		this.endDate = end;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	// These locals shadow the Date fields and hold their compact text form; each stays null
    	// when its Date was not given, and its field is then left out.
    	String startDate = null;
    	String endDate = null;
    	
    	if(this.startDate!=null){
    		startDate = CoreUtils.formatDateCompact(this.startDate);
    	}
    	if(this.endDate!=null){
    		endDate = CoreUtils.formatDateCompact(this.endDate);
    	}
    	
    	String loginEmail = GcSettings.getPreference(context, GcSettings.loginEmailKey);
    	
    	String key = CoreUtils.md5Hex(shopKey+loginEmail+svcCd);
    	
    	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
    	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
    	reqParam.add(new BasicNameValuePair("email", loginEmail));
    	reqParam.add(new BasicNameValuePair("key", key));
    	
    	// Any other useDiv, such as null, "" or "3", leaves the field out instead of sending it;
    	// only "1" and "2" are passed on.
    	if(useDiv!=null && (useDiv.equalsIgnoreCase("1") || useDiv.equalsIgnoreCase("2"))){
    		reqParam.add(new BasicNameValuePair("useDiv", useDiv));
    	}
    	if(startDate!=null){
        	reqParam.add(new BasicNameValuePair("startDate", startDate));
    	}
    	if(endDate!=null){
        	reqParam.add(new BasicNameValuePair("endDate", endDate));
    	}
    	
    	GCResponse response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrlFallback(PayKeys.PAY_CASH_HISTORY));
    	// Non-completed responses, including network failures, pass through unwrapped.
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
    		// ready결과가 있으니 결과값 response생성
    		JSONObject jobj = (JSONObject)response.getRspData();
    		GCResponseCashHistory resp = new GCResponseCashHistory(jobj);
    		response.setRspData(resp);
    	}
    	
    	
		return response;
    }
	
	private String svcCd;
	private String shopKey;
	private String useDiv = null;
	private Date startDate = 	null;
	private Date endDate = 	null;
	
}
