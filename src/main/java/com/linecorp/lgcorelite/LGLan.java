package com.linecorp.lgcorelite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.state.LGLanState;
import com.linecorp.lgcorelite.util.LGResourceUtil;

import java.util.HashMap;
import java.util.List;

import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeCallback;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.LineNoticeListener;
import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.commons.StringUtils;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.NoticeCallbackResult;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationList;
import jp.naver.common.android.notice.notification.model.NotificationType;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;

import org.json.JSONObject;

/**
 * Wraps the LINE Notice SDK: configures it on construction and turns unified notice results into
 * one onNoticeResult callback.
 */
public class LGLan {

	private static final String TAG = "LGLan";

	private static final Gson gson = new Gson();

	private final String appId;

	// 콜백 리스너
	private final LGCoreLiteListener lgCoreLiteListener;

	/**
	 * Context is taken from LGResourceUtil when the object is created, so that must be set up
	 * before LGLan is built.
	 */
	private final Context context = LGResourceUtil.getContext();

	public LGLan(String appId, LGCoreLiteListener lgCoreLiteListener) {

		this.appId = appId;

		this.lgCoreLiteListener = lgCoreLiteListener;

		// LINE Notice SDK 초기화
		initialize();
	}

	private void initialize() {

		Log.d(TAG, "is called.");

		// 리소스
		LineNoticeConfig.setResPath("assets/line_notice_resources/");

		// init precedes the config calls below so they apply to an initialised notice SDK.
		LineNotice.init(context);

		LineNoticeConfig.setAppId(appId); 									// 게임App의 노티스 구분자

		LineNoticeConfig.setPhase(LGCoreLiteConstants.lineNoticePhase); 	// LineNoticeConfig.setPhase()(Phase.DEV, Phase.ALPHA, Phase.BETA, Phase.REAL)
		LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);		 		// LINE3RD"(LINE게임APP)

		LineNoticeConfig.setLanguage(LGCoreLiteConstants.languageCode); 	// 언어 스트링. ( en / ko / ja / zh )
		LineNoticeConfig.setCountry(LGCoreLiteConstants.countryCode);   	// 국가 스트링. ( US / KR / JP / TW / HK / CN )

		/*************************************************************
		 LAN을 위한 변수
		 *************************************************************/

		LineNoticeConfig.setDefaultLanguage(LGCoreLiteConstants.defaultLanguageCode);  	// 노티스 스트링 기본 언어 정보

		LineNoticeConfig.setMarketCode(LGCoreLiteConstants.defaultMarketCode); 		 	// 스토어 정보 구글플레이 - googleplay / 원스토어 - onestore / 애플스토어 - appstore / Amazon - amazon

		// 게임에서 "사용자 중립" 적으로 저장되어 있는 데이터 정보 (필요한 데이터만 추가)
		// 리소스를 찾는 스트링이 <key, value> 형태로 정의되어 있는 경우, SDK 에서 활용한다.
		HashMap<String, String> extraInfo = new HashMap<String, String>();
		// Passed empty; keys must be put in before this call to reach the notice SDK.
		LineNoticeConfig.setExtras(extraInfo); 									// <key, value>에 해당하는 스트링을 LINE Notice SDK가 사용

		LineNoticeConfig.setIsNewly(false); // 신규 유저인 경우, true.(첫 설치, 첫 접속에 대한 추가적인 판단 변수 필요한 경우); 예로 신규유저에게만 노출하고 싶은 배너의 경우
		LineNoticeConfig.setDebug(false); 	// false (릴리즈) / true (디버깅용)

		LineNoticeConfig.setNotificationOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 알림 사용시 모든 팝업은 이 값으로 세팅된 방향으로 나타난다.

		//Valid User Host를 추가한다.
		LineNoticeConfig.addValidUserHost("lg-cs.line-beta.me");
		LineNoticeConfig.addValidUserHost("lg-cs-sdbx.line.me");
		LineNoticeConfig.addValidUserHost("lg-lan-wap.line.me");
		LineNoticeConfig.addValidUserHost("lg-lan-wap.line-alpha.me");
		LineNoticeConfig.addValidUserHost("lg-lan-wap.line-beta.me");
		LineNoticeConfig.addValidUserHost("lg-lan-wap-sdbx.line.me");

		LineNoticeConfig.addValidUserHost("game.line.me");
		LineNoticeConfig.addValidUserHost("game.line-alpha.me");
		LineNoticeConfig.addValidUserHost("game.line-beta.me");

		LineNoticeConfig.addValidUserHost("lg-sn-event.line.me");
		LineNoticeConfig.addValidUserHost("lg-sn-event.line-beta.me");
		LineNoticeConfig.addValidUserHost("lg-sn-event.line-alpha.me");

		// 콜백 등록
		setNoticeListener(noticeListener);

		Log.d(TAG, "is finished.");
	}

	/**
	 * 노티스에서 whitelist 유저를 찾기 위한 userId 를 세팅한다.
	 *
	 * @param whitelist : whitelist userId
	 */
	public static void setUserId(final String whitelist) {

		// isBlank also covers the empty case; a blank id leaves any earlier user id in place.
		if (StringUtils.isBlank(whitelist) || StringUtils.isEmpty(whitelist)) {
			Log.d(TAG, "setUserId is empty");
			return;
		}
		Log.d(TAG, "setUserId:" + whitelist);
		LineNoticeConfig.setUserId(whitelist); // 노티스에서 whitelist userId 를 찾기 위해 세팅 해 준다.
	}

	/**
	 * 새로운 공지, 배너 가져오기
	 * 결과는 Callback 으로 받음
	 */
	public void getNotice(final boolean requestToServer) {

		Log.d(TAG, "getNotice - Start");

		// 통합 API 호출.
		LineNotice.getNotices(requestToServer, noticeCallback);

		Log.d(TAG, "getNotice - End");
	}

	/**
	 * Always ends with exactly one onNoticeResult call, with a non-null JSON object, even on
	 * exceptions.
	 */
	private LineNoticeCallback<UnifiedNotices> noticeCallback = new LineNoticeCallback<UnifiedNotices>() {

		@Override
		public void onResult(boolean success,
				NoticeCallbackResult<UnifiedNotices> result) {

			// 아직 응답 정보는 모라
			LGErrorResponse lgErrorResponse = LGErrorResponse.create(
							LGCoreLiteError.NONE.getCode(),
							LGCoreLiteErrorMsg.NONE.getMsg());

			// Notice 정보를 담은 Json
			JSONObject sUnifiedJson = null;

			Log.i(TAG, "success:" + success);

			// 알림 정보가 에러만 담고 있는 경우 true
			boolean unfinished_ui = false;
			// 공지 종류별 LAN 상태 코드 중 가장 높은 것
			int lanStateCode = LGLanState.CLEAR.getCode();


			// callback success/failure check
			try {
				// A null result throws here and ends in the UNKNOWN branch.
				Log.i(TAG, "result:" + result.toString());

				if (result.isSuccess()) {

					// [0] 전체 리턴
					UnifiedNotices unifiedData = result.getData();
					Log.d(TAG, "notice callback! [unifiedData]:" + unifiedData.toString());

					String strUnfiedData = "";

					// If unifiedData were null, the following field reads would throw and go to
					// the UNKNOWN branch.
					if (unifiedData != null) {

						if (unifiedData.notificationResult) {

							// 전체 알림정보 문자열 (json - gson)
							strUnfiedData = gson.toJson(unifiedData);
							Log.d(TAG, "strUnfiedData:" + strUnfiedData);
						} else {

							Log.e(TAG, "unifiedData only contains error");
							// Marks the case where notification data failed; only then is a
							// LAN_SERVER_ERROR message attached below.
							unfinished_ui = true;
						}
					}

					// [1] 공지 정보
					// UNIFIED 에 담겨져 있는 상황별 공지 정보 list
					NotificationList noticeList = unifiedData.notifications;

					// 결과에 notification UI 가 있으면, 처리 해 준다.
					// 강제 업데이트 / 서버점검중 / 아무것도 아님 로 나뉘기 때문에, 종합적으로 판단하자.
					if (unifiedData.notificationResult) {

						List<NotificationData> notifications = noticeList.getNotifications();
						// Keeps the highest state code of the items, so each type counts once:
						// any maintenance gives MAINTENANCE, else any force update FORCEUPDATE.
						for (NotificationData each : notifications) {

							// 공지 종류별 상태 코드 중 가장 높은 것을 남긴다.
							if (String.valueOf(NotificationType.forceupdate).equals(String.valueOf(each.getType()))) {
								lanStateCode = Math.max(lanStateCode, LGLanState.FORCEUPDATE.getCode());
							}
							if (String.valueOf(NotificationType.maintenance).equals(String.valueOf(each.getType()))) {
								lanStateCode = Math.max(lanStateCode, LGLanState.MAINTENANCE.getCode());
							}
						}

					} else {

						// error
						Log.e(TAG, "notice callback. error("+ unifiedData.notificationError.getType() + "):["+ unifiedData.notificationError.getMessage() + "]"
									+ unifiedData.notificationError.getLocalizedMessage());

						// A negative code marks failure so the branch below reports LAN_FAIL.
						lanStateCode = -1;

						if(unfinished_ui){

							Log.e(TAG, "LAN ERROR.");
							lgErrorResponse = LGErrorResponse.create(
											LGCoreLiteError.LAN_SERVER_ERROR.getCode(),
											unifiedData.notificationError.getLocalizedMessage());
						}
					}

					// [2] 뉴카운트 정보
					BoardNewCount newCountData = unifiedData.newCount;
					if (unifiedData.newCountResult) {

						Log.d(TAG, "notice callback. [newCount]:"+ newCountData.getNewCount());

					} else {

						// error
						Log.e(TAG, "notice callback. error("+ unifiedData.newCountError.getType() + "):["+ unifiedData.newCountError.getMessage() + "]"
									+ unifiedData.newCountError.getLocalizedMessage());
					}

					// [3] 앱 정보
					if (unifiedData.appInfoResult) {

						AppInfoData appInfo = unifiedData.appInfo;

						Log.d(TAG, "notice callback. [appInfo]:" + appInfo.toString());

					} else {

						// error
						Log.e(TAG, "notice callback. error("+ unifiedData.appInfoError.getType() + "):["+ unifiedData.appInfoError.getMessage() + "]"
									+ unifiedData.appInfoError.getLocalizedMessage());
					}

					// Empty string when notifications failed, giving an empty JSON object rather
					// than a parse error.
					sUnifiedJson = TextUtils.isEmpty(strUnfiedData) ? new JSONObject() : new JSONObject(strUnfiedData);

					// LAN 상태에 따라서 분기 한다.
					if (lanStateCode == LGLanState.CLEAR.getCode()) {

						Log.d(TAG, "check1. sUnifiedJson:" + sUnifiedJson);
						Log.d(TAG, "check2. strUnfiedData:" + strUnfiedData);

						// 노티스 정보 콜백
						lgCoreLiteListener.onNoticeResult(LGLanState.CLEAR, sUnifiedJson, lgErrorResponse);

					} else if (lanStateCode == LGLanState.FORCEUPDATE.getCode()) {

						// 노티스 정보 콜백
						lgCoreLiteListener.onNoticeResult(LGLanState.FORCEUPDATE, sUnifiedJson, lgErrorResponse);

					} else if (lanStateCode >= LGLanState.MAINTENANCE.getCode()) {

						// 노티스 정보 콜백
						lgCoreLiteListener.onNoticeResult(LGLanState.MAINTENANCE, sUnifiedJson, lgErrorResponse);
					} else if(lanStateCode < LGLanState.CLEAR.getCode()) {

						// Reached by the -1 set above, given CLEAR's code is not below it.
						lgCoreLiteListener.onNoticeResult(LGLanState.LAN_FAIL, sUnifiedJson, lgErrorResponse);
					}

				} else {

					// error
					if (result.getError() != null) {

						Log.e(TAG, "error("+ result.getError().getType() + "):["+ result.getError().getMessage() + "]"
									+ result.getError().getLocalizedMessage());

						lgErrorResponse = LGErrorResponse.create(
										LGCoreLiteError.LAN_INTERNAL_ERROR.getCode(),
										result.getError().getLocalizedMessage());

					} else {

						Log.e(TAG, "error is null.");

						lgErrorResponse = LGErrorResponse.create(
										LGCoreLiteError.LAN_INTERNAL_ERROR.getCode(),
										LGCoreLiteErrorMsg.LAN_INTERNAL_ERROR.getMsg());
					}

					// JSON Object 만들어주기
					sUnifiedJson = new JSONObject();

					// 노티스 정보 및 에러 정보 콜백
					lgCoreLiteListener.onNoticeResult(LGLanState.LAN_FAIL, sUnifiedJson, lgErrorResponse);
				}

			} catch (Exception e) {

				// Notice data toJson Fail
				Log.e(TAG, "notice data toJson Fail", e);

				// JSON Object 만들어주기. 빈 객체 라도 줘야 한다.
				sUnifiedJson = new JSONObject();

				// OtherError
				lgErrorResponse = LGErrorResponse.create(
					LGCoreLiteError.UNKNOWN.getCode(),
					LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg());

				// 노티스 정보 콜백
				lgCoreLiteListener.onNoticeResult(LGLanState.UNKNOWN, sUnifiedJson, lgErrorResponse);
			}
		};
	};

	private LineNoticeListener noticeListener = new LineNoticeListener() {

		@Override
		public void onReceiveAppLink(String linkInfo) {
			Log.d(TAG, "onReceiveAppLink --------------->>>>>> 1 :" + linkInfo);
		}

		@Override
		public void onShowBanner(NotificationData notification) {
			Log.d(TAG, "onShowBanner --------------->>>>>> 3 :" + notification);
		}
	};

	private void setNoticeListener(final LineNoticeListener lineNoticeListener) {

		LineNotice.setNoticeListener(lineNoticeListener);
	}
}
