/*
 * Builds form-encoded parameter lists for the member and payment endpoints of a remote service,
 * posts them through HttpPoster.post, and hands back the resulting GCResponse. Many calls first
 * run CoreUtils.requestPublicIp and continue only when it returns
 * ErrorCode.HTTP_CONNECTION_COMPLETED; on any other code that lookup response goes back to the
 * caller and nothing is posted. Request data comes from GcSettings: the login email and public IP
 * preferences and the login key. Most calls also send a key that is an md5 or sha256 hex digest of
 * several fields concatenated in a fixed order, so the order of the concatenation decides the
 * digest. Member URLs come from ApiUrls.getApiUrl and payment URLs from ApiUrls.getApiUrlFallback.
 */
package com.minolor.gemcoincore.network;

import android.content.Context;

import com.minolor.gemcoincore.common.CoreUtils;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCRequestPaymentItem;
import com.minolor.gemcoincore.data.GCResponse;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static methods and no fields, so every call reads the stored email, IP and login key
 * at the moment it runs rather than caching them.
 */
public final class ApiRequests {
	// 회원서비스
	// meber_1(회원리스트) , meber_2(회원정보), meber_3(비밀번호 확인), meber_4(회원코드 확인), meber_5(이메일 확인)
	// meber_6(메신저 회원 조회), meber_7(아이디 찾기), meber_8(메신저 회원가입 등록)
	
	// 결제서비스
	// pay_1(잔액조회), pay_2(결제상태), pay_3(충전주문), pay_4(결제주문)
	// pay_6(결제이력), pay_8(결제확인), pay_9(결제취소)
	
	// 회원 서비스 요청
	/**
	 * 회원 상태 조회 (meber_2), 빈 파라미터로 전송
	 */
	public static GCResponse requestMemberStatus(final Context context) {
		// The list is left empty, so this request carries no form fields at all.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String url = ApiUrls.getApiUrl(MemberKeys.MEMBER_REQUEST_IP);
		GCResponse gcResponse = HttpPoster.post(context, params, url);
		
		return gcResponse;
	}
	
	/**
	 * 로그인 회원 정보 조회 (meber_4)
	 * @param context
	 * @param svcCd
	 * @return 공인 IP 조회 실패 시 그 응답
	 */
	private static GCResponse requestMemberInfo(final Context context, final String svcCd) {
		// The stored public IP is read below only after this lookup returns
		// HTTP_CONNECTION_COMPLETED; any other return code skips the post, and this lookup
		// response is what the caller gets.
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			final String loginKey = GcSettings.getLoginKey();
			final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
			final String publicIp = GcSettings.getPreference(context, GcSettings.publicIpKey);
			// The timestamp is taken once and the same value is both sent as reqDate and fed into
			// the key, so the two always agree.
			final String reqDate = CoreUtils.currentTimestamp();
			final String key = CoreUtils.md5Hex(svcCd + email + publicIp + loginKey + reqDate);
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("svcCd", svcCd));
			params.add(new BasicNameValuePair("loginKey", loginKey));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("ip", publicIp));
			params.add(new BasicNameValuePair("reqDate", reqDate));
			params.add(new BasicNameValuePair("key", key));
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_CHECK_LOGIN_VALID));
		}
		
		return gcResponse;
	}
	
	/**
	 * 이메일 확인 (meber_5)
	 * @param context
	 * @param svcCd
	 * @param email
	 * @return 공인 IP 조회 실패 시 그 응답
	 */
	private static GCResponse requestEmailVerification(final Context context, final String svcCd, final String email) {
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			final String publicIp = GcSettings.getPreference(context, GcSettings.publicIpKey);
			final String reqDate = CoreUtils.currentTimestamp();
			// Unlike the login-info request, this key leaves out the login key, so the call does
			// not depend on a stored login.
			final String key = CoreUtils.md5Hex(svcCd + email + publicIp + reqDate);
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("svcCd", svcCd));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("ip", publicIp));
			params.add(new BasicNameValuePair("reqDate", reqDate));
			params.add(new BasicNameValuePair("key", key));
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_FIND_PASSWORD));
		}
		
		return gcResponse;
	}
	
	/**
	 * 비밀번호 확인 (meber_3), 비밀번호는 해시하여 전송
	 * @param context
	 * @param svcCd
	 * @param email
	 * @param password
	 * @return 공인 IP 조회 실패 시 그 응답
	 */
	private static GCResponse requestPasswordCheck(final Context context, final String svcCd, final String email,
			final String password) {
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			// The sha256 hex digest replaces the password in both the password field and the key,
			// so the plain password is not part of this request.
			final String hashedPassword = CoreUtils.sha256Hex(password);
			final String reqDate = CoreUtils.currentTimestamp();
			final String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
			// Key order here is svcCd, email, IP, hashed password, reqDate; the digest is the hex
			// string, not the raw password.
			final String key = CoreUtils.md5Hex(svcCd + email + ip + hashedPassword + reqDate);
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("svcCd", svcCd));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", hashedPassword));
			params.add(new BasicNameValuePair("ip", ip));
			params.add(new BasicNameValuePair("reqDate", reqDate));
			params.add(new BasicNameValuePair("key", key));
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_LOGIN));
		}
		
		return gcResponse;
	}
	
	/**
	 * 메신저 회원 조회 (meber_6)
	 * @param context
	 * @param svcCd
	 * @param email
	 * @return
	 */
	private static GCResponse requestMessengerMember(final Context context, final String svcCd, final String email) {
		// This request sends no public IP, timestamp or key, only the service code and email, and
		// it skips the IP lookup.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("email", email));
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_CHECK_EMAIL));
		
		return gcResponse;
	}
	
	/**
	 * 아이디 찾기 (meber_7)
	 * @param context
	 * @param svcCd
	 * @param email
	 * @return
	 */
	private static GCResponse requestIdSearch(final Context context, final String svcCd, final String email) {
		// Same two fields as the messenger lookup; only the target endpoint differs.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("email", email));
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_CERT_EMAIL));
		
		return gcResponse;
	}
	
	/**
	 * 회원가입 등록 (meber_8)
	 * @param context
	 * @param svcCd
	 * @param email
	 * @param password
	 * @param code
	 * @param mailing
	 * @return 공인 IP 조회 실패 시 그 응답
	 */
	private static GCResponse requestMemberJoin(final Context context, final String svcCd, final String email,
			final String password, final String code, final boolean mailing) {
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			final String ip = GcSettings.getPreference(context, GcSettings.publicIpKey);
			final String reqDate = CoreUtils.currentTimestamp();
			// This md5 digest of the password feeds only the key; the password field added below
			// takes the password argument.
			final String hashedPassword = CoreUtils.md5Hex(password);
			final String key = CoreUtils.md5Hex(svcCd + email + ip + hashedPassword + reqDate);
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("svcCd", svcCd));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("ip", ip));
			params.add(new BasicNameValuePair("reqDate", reqDate));
			params.add(new BasicNameValuePair("key", key));
			
			// When mailing is true the code is sent as emailKey with emailCheck "Y"; when false
			// only emailCheck "N" is sent and code is not used, so it may be null in that case.
			if (mailing) {
				params.add(new BasicNameValuePair("emailCheck", "Y"));
				params.add(new BasicNameValuePair("emailKey", code));
			} else {
				params.add(new BasicNameValuePair("emailCheck", "N"));
			}
			
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_ADD_MEMBER));
		}
		
		return gcResponse;
	}
	
	
	// 결제 서비스 요청
	/**
	 * 잔액조회 (pay_1)
	 * @param context
	 * @param svcCd
	 * @return
	 */
	private static GCResponse requestBalanceInquiry(final Context context, final String svcCd, final String secret) {
		// Payment keys are md5(secret + email + svcCd) with no timestamp or IP, so the same inputs
		// give the same key on every call.
		final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
		final String key = CoreUtils.md5Hex(secret + email + svcCd);
		
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("key", key));
		// Payment endpoints resolve through getApiUrlFallback, while member endpoints use
		// getApiUrl.
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_BALANCE));
		
		return gcResponse;
	}
	
	/**
	 * 결제상태 (pay_2)
	 * @param context
	 * @param svcCd
	 * @return
	 */
	private static GCResponse requestPaymentStatus(final Context context, final String svcCd, final String secret) {
		// This key uses only the secret and service code; no email is read or sent.
		final String key = CoreUtils.md5Hex(secret + svcCd);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("key", key));
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TOPUP_METHOD));
		
		return gcResponse;
	}
	
	/**
	 * 충전주문 (pay_3), null인 code 값은 생략
	 * @param context
	 * @param svcCd
	 * @param chargeMethod
	 * @param code1
	 * @param code2
	 * @param code3
	 * @param code4
	 * @param code5
	 * @return 공인 IP 조회 실패 시 그 응답
	 */
	private static GCResponse requestChargeOrder(final Context context, final String svcCd, final String secret,
			final String chargeMethod, final String code1, final String code2, final String code3, final String code4,
			final String code5) {
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			final String loginKey = GcSettings.getLoginKey();
			final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
			final String publicIp = GcSettings.getPreference(context, GcSettings.publicIpKey);
			// The key covers secret, email and svcCd only; loginKey, IP and chargeMethod are sent
			// but not hashed.
			final String key = CoreUtils.md5Hex(secret + email + svcCd);
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("svcCd", svcCd));
			params.add(new BasicNameValuePair("loginKey", loginKey));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("ip", publicIp));
			params.add(new BasicNameValuePair("chargeMethod", chargeMethod));
			// Each code field is added only when non-null, so a null is left out of the request
			// entirely, while an empty string is still sent.
			if (code1 != null) {
				params.add(new BasicNameValuePair("code1", code1));
			}
			if (code2 != null) {
				params.add(new BasicNameValuePair("code2", code2));
			}
			if (code3 != null) {
				params.add(new BasicNameValuePair("code3", code3));
			}
			if (code4 != null) {
				params.add(new BasicNameValuePair("code4", code4));
			}
			if (code5 != null) {
				params.add(new BasicNameValuePair("code5", code5));
			}
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TOPUP));
		}

		return gcResponse;
	}
	
	/**
	 * 결제주문 (pay_4)
	 * @param context
	 * @param shopId
	 * @param items
	 * @return 공인 IP 조회 실패 시 그 응답
	 */
	private static GCResponse requestPaymentOrder(final Context context, final String shopId, final String secret,
			final String shopTrNo, final ArrayList<GCRequestPaymentItem> items) {
		GCResponse gcResponse = CoreUtils.requestPublicIp(context);
		if (gcResponse.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
			final String loginKey = GcSettings.getLoginKey();
			final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
			final String publicIp = GcSettings.getPreference(context, GcSettings.publicIpKey);
			// A null items list makes size() throw NullPointerException here. An empty list sends
			// no per-item fields and TOTAL-COUNT "0" with TOTAL-PRICE "0".
			final String totalCount = String.valueOf(items.size());
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("loginKey", loginKey));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("ip", publicIp));
			params.add(new BasicNameValuePair("SHOP-ID", shopId));
			params.add(new BasicNameValuePair("SHOP-TRNO", shopTrNo));
			
			// The total is the sum of each item's PRICESUM as given; COUNT times DEFAULTPRICE is
			// not recomputed. For example, PRICESUM values 1000 and 2500 give TOTAL-PRICE 3500. It
			// is held in a long.
			long totalPrice = 0L;
			for (int i = 0; i < items.size(); i++) {
				final GCRequestPaymentItem item = items.get(i);
				// Field names are 1-based, so the item at index 0 becomes P1-CODE, P1-NAME and so
				// on, and the item at index 1 becomes P2-CODE.
				final String CODE = String.format("P%d-CODE", i + 1);
				final String NAME = String.format("P%d-NAME", i + 1);
				final String COUNT = String.format("P%d-COUNT", i + 1);
				final String DEFAULTPRICE = String.format("P%d-DEFAULTPRICE", i + 1);
				final String PRICESUM = String.format("P%d-PRICESUM", i + 1);
				
				params.add(new BasicNameValuePair(CODE, item.getCODE()));
				params.add(new BasicNameValuePair(NAME, item.getNAME()));
				params.add(new BasicNameValuePair(COUNT, String.valueOf(item.getCOUNT())));
				params.add(new BasicNameValuePair(DEFAULTPRICE, String.valueOf(item.getDEFAULTPRICE())));
				params.add(new BasicNameValuePair(PRICESUM, String.valueOf(item.getPRICESUM())));
				
				totalPrice += item.getPRICESUM();
			}
			params.add(new BasicNameValuePair("TOTAL-COUNT", String.valueOf(items.size())));
			params.add(new BasicNameValuePair("TOTAL-PRICE", String.valueOf(totalPrice)));
			
			// A-KEY is sha256 of secret, item count, total price and shop id joined without
			// separators, e.g. secret "s", 2 items, total 3500, shop "X" gives sha256("s23500X").
			// This request sends no svcCd or key field.
			final String aKey = CoreUtils.sha256Hex(secret + totalCount + String.valueOf(totalPrice) + shopId);
			params.add(new BasicNameValuePair("A-KEY", aKey));
			gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_PAYMENT));
		}

		return gcResponse;
	}
	
	/**
	 * 결제이력 (pay_6)
	 * @param context
	 * @param svcCd
	 * @param useDiv - "1" 또는 "2"일 때만 전송
	 * @param startDate - null이면 생략
	 * @param endDate - null이면 생략
	 * @return
	 */
	private static GCResponse requestPaymentHistory(final Context context, final String svcCd, final String secret,
			final String useDiv, final String startDate, final String endDate) {
		final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
		final String key = CoreUtils.md5Hex(secret + email + svcCd);
		
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("key", key));
		
		// Only "1" or "2" is forwarded; any other value, including null, is dropped silently and
		// no error is raised.
		if ((useDiv != null) && (useDiv.equalsIgnoreCase("1") || useDiv.equalsIgnoreCase("2"))) {
			params.add(new BasicNameValuePair("useDiv", useDiv));
		}
		
		// Dates are passed through as given; their format is not checked here.
		if (startDate != null) {
			params.add(new BasicNameValuePair("startDate", startDate));
		}
		
		if (endDate != null) {
			params.add(new BasicNameValuePair("endDate", endDate));
		}
		
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_CASH_HISTORY));
		
		return gcResponse;
	}
	
	/**
	 * 결제확인 (pay_8)
	 * @param context
	 * @param svcCd
	 * @return
	 */
	private static GCResponse requestPaymentConfirm(final Context context, final String svcCd, final String secret) {
		// The login key is sent but, as in the other payment keys, is not part of the md5 input.
		final String loginKey = GcSettings.getLoginKey();
		final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
		final String key = CoreUtils.md5Hex(secret + email + svcCd);
		
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("loginKey", loginKey));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("key", key));
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TRANSACTION_NO));
		
		return gcResponse;
	}
	
	/**
	 * 결제취소 (pay_9)
	 * @param context
	 * @param svcCd
	 * @param tranNo
	 * @return
	 */
	private static GCResponse requestTransactionCancel(final Context context, final String svcCd, final String secret,
			final String tranNo) {
		final String email = GcSettings.getPreference(context, GcSettings.loginEmailKey);
		final String key = CoreUtils.md5Hex(secret + email + svcCd);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("svcCd", svcCd));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("key", key));
		// The transaction number is added after the key is built and is not part of the hashed
		// input.
		params.add(new BasicNameValuePair("tranNo", tranNo));
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrlFallback(PayKeys.PAY_TOPUP_RESULT));
		
		return gcResponse;
	}

	
	// 기타 서비스 요청
	/**
	 * 회원리스트 (meber_1), 테스트 파라미터로 전송
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unused")
	private static GCResponse requestTestData(final Context context) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A single fixed field is the whole request; no IP lookup or key is used.
		params.add(new BasicNameValuePair("param", "testdat1"));
		GCResponse gcResponse = HttpPoster.post(context, params, ApiUrls.getApiUrl(MemberKeys.MEMBER_TEST));
		
		return gcResponse;
	}
}
