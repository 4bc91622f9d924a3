/*
 * Submits a purchase of one or more items for the logged-in member. After the public IP step
 * completes, it flattens the item list into numbered fields and sums each item's PRICESUM into a
 * total. The shop-side fields are signed with a sha256Hex A-KEY. The login key and email come from
 * an earlier GCTRequestLogin. A completed answer is wrapped in a GCResponseBalance.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCRequestPaymentItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseBalance;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GCTRequestPayment extends BaseTask {
	
	private GCTRequestPayment(Context applicationContext, int taskId,	OnGCResponseListener listener) {
		super(applicationContext, taskId, listener);
	}

	public GCTRequestPayment(Context applicationContext, int taskId, OnGCResponseListener listener,
			String shopId, String shopKey, String tranNo, ArrayList<GCRequestPaymentItem> items)
	{
		super(applicationContext, taskId, listener);
		
		this.shopId = shopId;
		this.shopKey = shopKey;
		this.tranNo = tranNo;
		this.items = items;
	}

	
    @Override
    public final GCResponse excute() {
    	
    	Context context = this.context;
    	String shopId = this.shopId;
    	String shopKey = this.shopKey;
    	String tranNo = this.tranNo;
    	ArrayList<GCRequestPaymentItem> items = this.items;
    	
    	GCResponse response = CoreUtils.requestPublicIp(context);
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
        	String loginKey = GcSettings.getLoginKey();
        	String loginEmail = GcSettings.getPreference(context, GcSettings.loginEmailKey);
        	String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
        	
        	// Taken before the loop and equal to the TOTAL-COUNT field. An empty list gives "0"
        	// and a TOTAL-PRICE of 0, and a null list throws here.
        	String totalCount = String.valueOf(items.size());
        	
        	//loginKey, email, ip, item들, shopId
        	ArrayList<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
        	reqParam.add(new BasicNameValuePair("loginKey", loginKey));
        	reqParam.add(new BasicNameValuePair("email", loginEmail));
        	reqParam.add(new BasicNameValuePair("ip", ip));
        	reqParam.add(new BasicNameValuePair("SHOP-ID", shopId));
        	reqParam.add(new BasicNameValuePair("SHOP-TRNO", tranNo));
        	
        	long totalPrice = 0L;
        	// Item fields are numbered from 1 in list order: with two items the request holds
        	// P1-CODE through P1-PRICESUM, then P2-CODE through P2-PRICESUM.
        	for(int i=0; i<items.size(); i++)
        	{
        		GCRequestPaymentItem entry = items.get(i);
        		
        		int idx = i+1;
        		String prefix1 =  String.format("P%d-CODE", idx);
        		String prefix2 =  String.format("P%d-NAME", idx);
        		String prefix3 =  String.format("P%d-COUNT", idx);
        		String prefix4 =  String.format("P%d-DEFAULTPRICE", idx);
        		String prefix5 =  String.format("P%d-PRICESUM", idx);

            	reqParam.add(new BasicNameValuePair(prefix1, entry.getCODE()));
            	reqParam.add(new BasicNameValuePair(prefix2, entry.getNAME()));
            	reqParam.add(new BasicNameValuePair(prefix3, String.valueOf(entry.getCOUNT())));
            	reqParam.add(new BasicNameValuePair(prefix4, String.valueOf(entry.getDEFAULTPRICE())));
            	reqParam.add(new BasicNameValuePair(prefix5, String.valueOf(entry.getPRICESUM())));
            	
            	// The total adds the items' PRICESUM values, not COUNT times DEFAULTPRICE;
            	// PRICESUM values of 300 and 200 give a TOTAL-PRICE of 500.
            	totalPrice = totalPrice + entry.getPRICESUM();
        	}
        	reqParam.add(new BasicNameValuePair("TOTAL-COUNT", String.valueOf(items.size())));
        	reqParam.add(new BasicNameValuePair("TOTAL-PRICE", String.valueOf(totalPrice)));
        	
        	// A-KEY covers shopKey, item count, total and shopId in that order, e.g.
        	// sha256Hex(shopKey+"2"+"500"+shopId); shopKey itself is never sent.
        	String aKey = CoreUtils.sha256Hex(shopKey+totalCount+String.valueOf(totalPrice)+shopId);
        	reqParam.add(new BasicNameValuePair("A-KEY", aKey));

        	response = HttpPoster.post(context, reqParam, ApiUrls.getApiUrlFallback("pay_4"));
    	}
    	
    	// Also reached with a failed IP-step response, which is returned unwrapped.
    	if(response.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
    	{
    		// ready결과가 있으니 결과값 response생성
    		JSONObject jobj = (JSONObject)response.getRspData();
    		GCResponseBalance resp = new GCResponseBalance(jobj);
    		response.setRspData(resp);
    	}
    	
		return response;
    }
	
	private String shopId;
	private String shopKey;
	private String tranNo;
	private ArrayList<GCRequestPaymentItem> items;

}
