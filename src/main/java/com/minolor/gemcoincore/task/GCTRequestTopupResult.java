/*
 * Polls for the outcome of a top-up transaction until the server reports it done, the attempts run
 * out or the wait is cancelled. Each round posts svcCd, the stored login email, an md5Hex key and
 * tranNo. A completed answer whose status is 1 is wrapped in a GCResponseTopUpBalance and returned
 * at once. Anything else waits 5 seconds and tries again, up to 18 rounds. setBreak ends the wait
 * and can be called from another thread; a cancel is reported as a user cancel, and running out of
 * rounds as a timeout.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.VarConst;
import com.minolor.gemcoincore.data.CashHistoryItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GCTRequestTopupResult extends BaseTask{

	String svcCd;
	String shopKey;
	String tranNo;
	
	/**
	 * The 5000 ms pause follows every round, including the last, so the wait lasts about 18 × 5 s
	 * = 90 s, plus request time, before timing out.
	 */
	int reTryCount = 18;
	/**
	 * volatile so that a setBreak(true) from another thread is seen by the polling loop at its
	 * next check.
	 */
	volatile boolean isBreak = false;
	
	public GCTRequestTopupResult(Context applicationContext, int taskId,	OnGCResponseListener listener, String svcCd, String shopKey, String tranNo) {
		super(applicationContext, taskId, listener);
		this.svcCd =svcCd;
		this.shopKey =shopKey;
		this.tranNo =tranNo;
	}

	@Override
	public GCResponse excute() {
    	
    	GCResponse response;
    	
    	for(int i=1; i<=reTryCount; i++){
    		if(isBreak) break;
    		
	    	Context context = this.context;
	    	String svcCd = this.svcCd;
	    	String shopKey = this.shopKey;
	    	String tranNo = this.tranNo;
	
	    	String loginEmail = GcSettings.getPreference(context, GcSettings.loginEmailKey);
	    	
	    	// loginEmail을 이용하여 key를 만든다.
	    	String key = CoreUtils.md5Hex(shopKey+loginEmail+svcCd);
	    	
	    	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
	    	reqParam.add(new BasicNameValuePair("svcCd", svcCd));
	    	reqParam.add(new BasicNameValuePair("email", loginEmail));
	    	reqParam.add(new BasicNameValuePair("key", key));
	    	reqParam.add(new BasicNameValuePair("tranNo", tranNo));
	    	
	    	response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrlFallback("pay_9"));
	
	    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
	    	{
	    		// ready결과가 있으니 결과값 response생성
	    		JSONObject jobj = (JSONObject)response.getRspData();
	            // Only status 1 ends the loop with success; a completed answer with any other
	            // status, or a failed request, leads to another round.
	            int status = CashHistoryItem.getIntOrZero(jobj, "status");
	            if ( status == 1 ){
	                GCResponseTopUpBalance resp = new GCResponseTopUpBalance(GcSettings.getPreference(this.context, GcSettings.loginEmailKey), jobj);
	                isBreak = false;
	                response.setRspData(resp);
	                return response;
	            }
	    	}
	            
	            if(isBreak) break;
	            
            	// Waits before the next try, whether this one got an answer or failed.
            	int sleepTime = 5000; // milliseconds
            	try {
            		Thread.sleep(sleepTime );
            	} catch (InterruptedException e) {
            		e.printStackTrace();
            		// An interrupt is treated like setBreak(true), so it ends as a user cancel,
            		// not a timeout.
            		isBreak = true;
            	}
    	}
    	
    	if(!isBreak){
    		response = new GCResponse( ErrorCode.TOPUP_RESUPLT_WATING_TIMOUT, VarConst.getErrorMessage(this.context, ErrorCode.TOPUP_RESUPLT_WATING_TIMOUT), null);
    	}else{
    		response = new GCResponse( ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING, VarConst.getErrorMessage(this.context, ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING), null);
    	}
		return response;
    }

	public boolean getBreak() {
		return isBreak;
	}

	public void setBreak(boolean isBreak) {
		this.isBreak = isBreak;
	}
}
