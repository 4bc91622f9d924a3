package jp.naver.common.android.notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): the settings that notice requests carry.
 */
public class LineNoticeConfig {

	static String resPath;
	static String appId;
	static LineNoticePhase phase;
	static LineNoticeDomain domain;
	static String language;
	static String country;
	static String defaultLanguage;
	static String marketCode;
	static HashMap<String, String> extras;
	static boolean isNewly;
	static boolean debug;
	static int notificationOrientation;
	static String userId;
	static final List<String> validUserHosts = new ArrayList<String>();

	public static void setResPath(String path) {
		resPath = path;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setPhase(LineNoticePhase value) {
		phase = value;
	}

	public static void setDomain(LineNoticeDomain value) {
		domain = value;
	}

	public static void setLanguage(String value) {
		language = value;
	}

	public static void setCountry(String value) {
		country = value;
	}

	public static void setDefaultLanguage(String value) {
		defaultLanguage = value;
	}

	public static void setMarketCode(String value) {
		marketCode = value;
	}

	public static void setExtras(HashMap<String, String> value) {
		extras = value;
	}

	public static void setIsNewly(boolean value) {
		isNewly = value;
	}

	public static void setDebug(boolean value) {
		debug = value;
	}

	public static void setNotificationOrientation(int value) {
		notificationOrientation = value;
	}

	public static void addValidUserHost(String host) {
		validUserHosts.add(host);
	}

	public static void setUserId(String value) {
		userId = value;
	}
}
