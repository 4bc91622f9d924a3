package com.minolor.gemcoincore.network;

/**
 * Values are lookup keys into ApiUrls path maps and must stay unique across MemberKeys and
 * PayKeys, since both share one map.
 */
public interface MemberKeys {
    public static final String MEMBER_TEST = "meber_1";
    public static final String MEMBER_REQUEST_IP = "meber_2";
    public static final String MEMBER_LOGIN = "meber_3";
    public static final String MEMBER_CHECK_LOGIN_VALID = "meber_4";
    public static final String MEMBER_FIND_PASSWORD = "meber_5";
    public static final String MEMBER_CHECK_EMAIL = "meber_6";
    public static final String MEMBER_CERT_EMAIL = "meber_7";
    public static final String MEMBER_ADD_MEMBER = "meber_8";
}
