/*
 * Holds the SDK's settings. The final values are the version parts, server address, log level and
 * board paging and cache values. The mutable values are the country, language, channel, event,
 * fallback language and market codes that the notice setup reads.
 */
package com.linecorp.lgcorelite;

import jp.naver.common.android.notice.model.LineNoticePhase;
import jp.naver.common.android.notice.util.LanguageUtil;

public class LGCoreLiteConstants {

	public static final int MAJOR_VERSION = 0;
	public static final int MINOR_VERSION = 3;
	public static final int PATCH_VERSION = 3;
	public static final int BUILD_VERSION = 17;

	public static final String SCC_ADDRESS = "http://scc.line.me";
	
	public static final String SCC_LOGLEVEL = "NONE";
	
	public static final boolean BOARD_PC_VIEW = false;
	public static final boolean BOARD_INCLUDE_BODY = false;
	public static final long BOARD_LIST_SIZE = 20;
	public static final long BOARD_CACHE_INTERVAL = 30;
	public static final int BOARD_NEW_MARK_TERM = 3;

	/**
	 * Both codes are read once, from LanguageUtil, when the class loads; a later locale change is
	 * not seen unless they are reassigned.
	 */
	public static String countryCode = LanguageUtil.getCountryCode();
	public static String languageCode = LanguageUtil.getLanguageCode();

	public static String toChannelId = "YOUR_CHANNEL_ID";
	public static String eventType = "137299299800026303";

	// 배포!!! 에는 Phase.REAL
	// 테스트 할때 Phase.BETA / Phase.ALPHA / Phase.DEV 
	public static final LineNoticePhase lineNoticePhase = LineNoticePhase.REAL;

	// SDK 버젼
	public static final String getVersion() {

		// Joins the four parts with dots, so 0, 3, 3 and 17 give 0.3.3.17.
		return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "."
				+ BUILD_VERSION;
	}

	/*************************************************************
	 LAN을 위한 변수
	 *************************************************************/
	// 노티스 스트링 기본 언어 정보
	public static String defaultLanguageCode = "en";
	// 스토어 정보
	// 구글플레이 - googleplay / 원스토어 - onestore / 애플스토어 - appstore / Amazon - amazon
	public static String defaultMarketCode = "googleplay";
}
