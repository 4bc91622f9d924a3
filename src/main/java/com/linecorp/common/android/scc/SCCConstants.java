/*
 * Holds shared constants: a four-part version number, HTTP header names, preference file and key
 * names, time spans in milliseconds, launch tracking keys, and two error codes that the HTTP
 * client threads pass to callbacks in place of an HTTP status.
 */
package com.linecorp.common.android.scc;

/**
 * 서비스에 필요한 상수 값 정의
 */
public class SCCConstants {

    public final static int MAJOR_VERSION = 1;
    public final static int MINOR_VERSION = 2;
    public final static int PATCH_VERSION = 8;
    public final static int BUILD_VERSION = 18;

    public static final String getVersion() {
        return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION;
    }

    public static final String HEADER_USER_AGENT = "User-Agent";

    public static final String HEADER_FIELD_ID = "X-LGSCC-TerminalId";

    public static final String HEADER_FIELD_CHANNEL_ID = "X-LGSCC-ChannelId";

    public static final String HEADER_FIELD_DEVICE_NAME = "X-LGSCC-Device";

    public static final String PREF_NAME = "SCC_PrefName";

    public static final String PREF_NAME_NEW_ACCOUNT = "SCC_New_Account";

    public static final String PREF_NAME_PLAY = "SCC_Play";

    public static final String PREF_KEY_SAVED_ACCOUNT = "SCC_Account";

    public static final String PREF_KEY_PLAYTIME = "SCC_PlayTime";

    public static final String PREF_KEY_FINISH_TIME = "SCC_FinishTime";

    public static final String PREF_KEY_LAUNCH_URI = "LaunchURI";

    public static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";

    public static final String HASH_KEY = "LG";

    public static final int HTTP_OK = 200;

    public static final String OS_TYPE = "2";

    public static final String UnknownSimCountryIso = "__";

    public static final long OneSecMilles = 1000L;

    /**
     * The constants are long because OneSecMilles is long: 60 * 1000 = 60000 ms here, and the hour
     * below is 60 * 60000 = 3600000 ms.
     */
    public static final long OneMinuteMilles = (60 * OneSecMilles);

    public static final long OneHourMilles = (60 * OneMinuteMilles);

    public static final String LAUNCH_TRACK_ID_KEY = "trid";

    public static final String LAUNCH_TRACK_TYPE_KEY = "trtype";

    // exception정의

    public static final int ERROR_NETWORK_UNREACHABLE = 6000;

    /**
     * ERROR_NETWORK_UNREACHABLE is reported when no network is up and no connection is tried;
     * ERROR_CLIENT_INTERNAL is reported when the request fails with an exception. Both are above
     * the 100 to 599 range of HTTP status codes.
     */
    public static final int ERROR_CLIENT_INTERNAL = 6001;

}
