package com.minolor.gemcoincore.network;

import java.util.HashMap;

public final class ApiUrls {
    //core url
    private static String PROD_BASE_URL = "https://api.walletpay.example:443/";
    private static String PROD_BASE_URL_ALT = "https://api.walletpay.example:443/";
    private static String LOCAL_BASE_URL = "http://10.6.204.111:8180/";
    private static String LOCAL_BASE_URL_ALT = "http://10.6.204.111:8280/";
    /**
     * true selects the HTTPS production hosts, or the base address that the system property
     * gemcoin.api.url sets in their place; false selects the plain-HTTP local hosts on ports 8180
     * and 8280.
     */
    private static boolean secureMode = true;

    private static HashMap jsonPaths;
    private static HashMap phpPaths;

    public static String getApiUrl(String key){
        String baseUrl = secureMode ? System.getProperty("gemcoin.api.url", PROD_BASE_URL) : LOCAL_BASE_URL;
        String path = resolvePath(key);

        return baseUrl + path;
    }

    public static String getApiUrlFallback(String key){
        String baseUrl = secureMode ? System.getProperty("gemcoin.api.url", PROD_BASE_URL_ALT) : LOCAL_BASE_URL_ALT;
        String path = resolvePath(key);

        return baseUrl + path;
    }

    /**
     * Both maps are built lazily on the first call; the lock keeps a concurrent first call from
     * reading them half-filled.
     */
    private static synchronized String resolvePath(String key){
        if(jsonPaths == null){
            jsonPaths = new HashMap();
            phpPaths = new HashMap();
            jsonPaths.put(MemberKeys.MEMBER_TEST, "member/test/postTest.json");
            jsonPaths.put(MemberKeys.MEMBER_REQUEST_IP, "member/1/requestIp.json");
            jsonPaths.put(MemberKeys.MEMBER_LOGIN, "member/2/login.json");
            jsonPaths.put(MemberKeys.MEMBER_CHECK_LOGIN_VALID, "member/2/checkLoginValid.json");
            jsonPaths.put(MemberKeys.MEMBER_FIND_PASSWORD, "member/1/findPassword.json");
            jsonPaths.put(MemberKeys.MEMBER_CHECK_EMAIL, "member/1/checkEmail.json");
            jsonPaths.put(MemberKeys.MEMBER_CERT_EMAIL, "member/1/certEmail.json");
            jsonPaths.put(MemberKeys.MEMBER_ADD_MEMBER, "member/1/addMember.json");
            jsonPaths.put(PayKeys.PAY_BALANCE, "gpay/balance.gpay");
            jsonPaths.put(PayKeys.PAY_TOPUP_METHOD, "gpay/topupMethod.gpay");
            jsonPaths.put(PayKeys.PAY_TOPUP, "gpay/topup.gpay");
            jsonPaths.put(PayKeys.PAY_PAYMENT, "gpay/payment.gpay");
            jsonPaths.put(PayKeys.PAY_TOPUP_HISTORY, "gpay/topupHistory.gpay");
            jsonPaths.put(PayKeys.PAY_CASH_HISTORY, "gpay/cashHistory.gpay");
            jsonPaths.put(PayKeys.PAY_CASH_DETAIL, "gpay/cashDetail.gpay");
            jsonPaths.put(PayKeys.PAY_TRANSACTION_NO, "gpay/transactionNo.gpay");
            jsonPaths.put(PayKeys.PAY_TOPUP_RESULT, "gpay/topupResult.gpay");

            phpPaths.put(MemberKeys.MEMBER_TEST, "member/test/postTest.json");
            phpPaths.put(MemberKeys.MEMBER_REQUEST_IP, "requestIp.php");
            phpPaths.put(MemberKeys.MEMBER_LOGIN, "login.php");
            phpPaths.put(MemberKeys.MEMBER_CHECK_LOGIN_VALID, "checkLoginValid.php");
            phpPaths.put(MemberKeys.MEMBER_FIND_PASSWORD, "findPassword.php");
            phpPaths.put(MemberKeys.MEMBER_CHECK_EMAIL, "checkEmail.php");
            phpPaths.put(MemberKeys.MEMBER_CERT_EMAIL, "certEmail.php");
            phpPaths.put(MemberKeys.MEMBER_ADD_MEMBER, "addMember.php");
            phpPaths.put(PayKeys.PAY_BALANCE, "balance.php");
            phpPaths.put(PayKeys.PAY_TOPUP_METHOD, "topupMethodNew.php");
            phpPaths.put(PayKeys.PAY_TOPUP, "topup.php");
            phpPaths.put(PayKeys.PAY_PAYMENT, "payment.php");
            phpPaths.put(PayKeys.PAY_TOPUP_HISTORY, "topupHistory.php");
            phpPaths.put(PayKeys.PAY_CASH_HISTORY, "cashHistory.php");
            phpPaths.put(PayKeys.PAY_CASH_DETAIL, "cashDetail.php");
            phpPaths.put(PayKeys.PAY_TRANSACTION_NO, "transactionNo.php");
            phpPaths.put(PayKeys.PAY_TOPUP_RESULT, "topupResult.php");
        }

        // Only phpPaths is consulted; jsonPaths is filled but never read. An unknown key yields
        // null, producing a URL ending in "null".
        return (String)phpPaths.get(key);
    }
}
