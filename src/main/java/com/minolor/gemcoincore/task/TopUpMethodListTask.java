/*
 * Fetches the top-up methods available for a service by posting the service code and an MD5 of
 * keyPrefix plus serviceCode. On a completed connection it reads the "data" array and builds a
 * GCResponseTopUpMethod for each entry. It keeps only the VOUCHER, MIMO and CODA groups, sorts
 * them so useYn "Y" comes before "N", and makes the sorted list the response payload.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.CashHistoryItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpMethod;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.PayKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * <pre>
 * 잔액충전 방법 리스트 얻기 작업
 * 
 * </pre>
 */
public final class TopUpMethodListTask extends BaseTask {
	private String serviceCode;
	private String keyPrefix;
	/**
	 * A single shared instance compares useYn values with a Collator in reverse order.
	 */
	private static final Comparator comparator = new UseYnComparator();	//정렬 comparator

	private TopUpMethodListTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener) {
		super(context, requestNo, OnGCResponseListener);
	}

	public TopUpMethodListTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener, String serviceCode, String keyPrefix) {

		super(context, requestNo, OnGCResponseListener);

		this.serviceCode = serviceCode;
		this.keyPrefix = keyPrefix;

	}

	@Override
	public final GCResponse excute() {

		// Unlike the top-up and transaction tasks, this key hashes only keyPrefix followed by
		// serviceCode, with no email.
		String key = CoreUtils.md5Hex(keyPrefix + serviceCode);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", serviceCode));
		params.add(new BasicNameValuePair("key", key));

		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TOPUP_METHOD));

		//결과파싱, 리턴값이 정상인 경우
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {

			JSONObject jObjectParent = (JSONObject) gcResponse.getRspData();
			JSONArray jArrayChild = CashHistoryItem.getJsonArrayOrNull(jObjectParent, "data");

			ArrayList<GCResponseTopUpMethod> list = new ArrayList<GCResponseTopUpMethod>();

			// Any entry that throws while being cast or built is dropped by the empty catch, so
			// the list can be shorter than the array.
			for (int i = 0; i < jArrayChild.length(); i++) {
				try {
					JSONObject data = (JSONObject) jArrayChild.get(i);

					GCResponseTopUpMethod item = new GCResponseTopUpMethod(data);
					
					String groupCode = item.getGroupCode();	//그룹코드
					int sdkVersion = android.os.Build.VERSION.SDK_INT;	//SDK버전 확인
					
					// Group names are matched ignoring case, so "Mimo" is kept on any SDK, while
					// "coda" is kept only above SDK 9. For example, it is dropped on 9 and kept on
					// 10.
					if (groupCode.equalsIgnoreCase("VOUCHER") || groupCode.equalsIgnoreCase("MIMO")
							|| groupCode.equalsIgnoreCase("CODA")) {
						
						if (groupCode.equalsIgnoreCase("CODA")) {
							//SDK 버전이 10 이상인 경우만 추가함
							if (sdkVersion > 9) {
								list.add(item);	
							}
						} else {
							list.add(item);	
						}
						
					}

					
				} catch (Exception e) {

				}
			}

			//sort;
			Collections.sort(list, TopUpMethodListTask.comparator);

			// The payload becomes an ArrayList of GCResponseTopUpMethod, which is empty if no
			// entry passed the filter.
			gcResponse.setRspData(list);
		}
		return gcResponse;
	}
}
