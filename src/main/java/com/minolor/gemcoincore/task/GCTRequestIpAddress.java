/*
 * Looks up the device's public IP through the member-status request and stores it under the public
 * IP preference that the signed tasks read. It then replaces the response data with the IP string.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.CashHistoryItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.network.ApiRequests;

import org.json.JSONObject;

public final class GCTRequestIpAddress extends BaseTask {
	
	public GCTRequestIpAddress(Context applicationContext, int taskId, OnGCResponseListener listener)
	{
		super(applicationContext, taskId, listener);
	}

	@Override
	public final GCResponse excute() {
    	// IP주소를 요청하여 설정에 저장한다.
    	GCResponse response = ApiRequests.requestMemberStatus(context);
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
        	JSONObject jsonBody = (JSONObject)response.getRspData();
        	// On success, listeners get this String rather than the JSON object as rspData.
        	String ip = CashHistoryItem.getStringOrNull(jsonBody, "ip");
        	GcSettings.setPreference(context, GcSettings.publicIpKey, ip);
    		
        	response.setRspData(ip);
    	}

        return response;
    }
}
