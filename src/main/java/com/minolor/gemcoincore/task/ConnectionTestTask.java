/*
 * Checks that the member test endpoint can be reached by posting one fixed parameter to it through
 * HttpPoster. When the HTTP layer reports a completed connection, the response is relabelled as a
 * completed task and given that code's message.
 */
package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.VarConst;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.network.ApiUrls;
import com.minolor.gemcoincore.network.MemberKeys;
import com.minolor.gemcoincore.network.HttpPoster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 
 * <pre>
 * 통신 테스트 작업
 * 
 * </pre>
 */
public final class ConnectionTestTask extends BaseTask{

	/**
	 * @param context	컨텍스트
	 */
	public ConnectionTestTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener) {
		super(context, requestNo, OnGCResponseListener);
	}

	/**
	 * 작업 실행.
	 */
	@Override
	public final GCResponse excute() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("param", "testdat1"));

		// The URL comes from ApiUrls.getApiUrl, not the fallback lookup that the pay tasks use.
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_TEST));
		
		// Only a completed connection is rewritten, so any failure code and message from
		// HttpPoster reach the listener unchanged.
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			gcResponse.setReturrnCode(ErrorCode.TASK_COMPLETED);
			gcResponse.setReturnMsg(VarConst.getErrorMessage(context, ErrorCode.TASK_COMPLETED));
		}

		return gcResponse;
	}

	


}
