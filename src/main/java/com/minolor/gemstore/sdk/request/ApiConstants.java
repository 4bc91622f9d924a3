/*
 * Holds the SDK's fixed strings and codes: the SDK version and platform name, three numbered
 * request types, four category names and the API method names. startGemstoreTag is built from two
 * of them as category plus dot plus name, which gives "Sdk.startGemstore". Only that field is
 * derived; all the others are literals, apart from reserved, which is left at the int default of
 * 0.
 */
package com.minolor.gemstore.sdk.request;

public final class ApiConstants
{
    private static String sdkVersion = "1.0";
    private static String platform = "android";
    private static int reserved;

    private static int typeAction = 1; // type
    private static int typeTrace = 2;
    private static int typeUser = 3;

    private static String categoryAction = "Action"; // category
    private static String categoryTrace = "Trace";
    private static String categoryUser = "User";
    private static String categorySdk = "Sdk";

    private static String apiCheckAccountInfo = "checkAccountInfo"; // api name
    private static String apiSendPicture = "sendPicture";
    private static String apiRegMembership = "regMembership";
    private static String apiStartGemstore = "startGemstore";
    private static String startGemstoreTag = categorySdk + "." + apiStartGemstore;
    private static String apiFindPassword = "findPassword";
    private static String apiBuyItem = "buyItem";
    private static String apiBuyItemConfirm = "buyItemConfirm";
    private static String apiGetInAppItemList = "getInAppItemList";
    private static String apiGetMemberProfile = "getMemberProfile";
    private static String apiGetInAppItemListNGetMemberProfile = "getInAppItemListNGetMemberProfile";

}
