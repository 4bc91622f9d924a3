/*
 * Builds JSON requests for the store server's methods and sends each one through
 * HttpTransport.sendRequest. Every public request method starts from buildBaseRequest, which puts
 * device, session and language data and the static packageKey and appVersion onto the top-level
 * request. It then adds an API array holding one entry from buildApiEntry, with class "Sdk", a
 * method name and a Param array. If building the request fails, the method returns a GSResponse
 * whose message names the exception and whose body is null, and it makes no network call.
 * packageKey and appVersion are shared by every request and stay empty strings until their setters
 * are called, so the setters should run before the first request.
 */
package com.minolor.gemstore.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.minolor.gemstore.sdk.session.SdkDefaults;
import com.minolor.gemstore.sdk.session.SdkHelper;
import com.minolor.gemstore.sdk.session.SessionPrefs;
import com.minolor.gemstore.sdk.data.AgreementKey;
import com.minolor.gemstore.sdk.data.GSResponse;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GemStoreApi {

    /**
     * Sent as the top-level packageKey of every request; it is separate from the packageKey
     * arguments that some methods put into their Param item.
     */
    private static String packageKey = "";
    private static String appVersion = "";

    /**
     * Sends requestGemStoreInstallUrl with a Param array holding one empty object, the same shape
     * used by the argument-less calls below except getMemberProfile.
     */
    public static GSResponse getAppInstallUrl(Context sdkContext) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("requestGemStoreInstallUrl", "Sdk");
            JSONArray paramArray = new JSONArray();
            paramArray.put(new JSONObject());
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            // The finished body has the shape {UUID, apiVersion, clientVersion, ...,
            // API:[{Method:"requestGemStoreInstallUrl", Class:"Sdk", Param:[{}]}]}.
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here means requestJson, possibly half built, is dropped and HttpTransport
            // is never reached.
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        // A starting retry counter of 1 against HttpTransport's maxRetries of 2 allows one retry,
        // so at most two attempts are made.
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * The token being checked is not passed in Param; it travels in the accessToken field that
     * buildBaseRequest adds.
     */
    public static GSResponse validateAccessToken(Context sdkContext) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("isValidAccessToken", "Sdk");
            JSONArray paramArray = new JSONArray();
            paramArray.put(new JSONObject());
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    public static GSResponse getLogin(Context sdkContext) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getLogin", "Sdk");
            JSONArray paramArray = new JSONArray();
            paramArray.put(new JSONObject());
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    public static GSResponse unregister(Context sdkContext) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("unRegister", "Sdk");
            JSONArray paramArray = new JSONArray();
            paramArray.put(new JSONObject());
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * Unlike the other argument-less calls, Param here is an empty array with no empty object
     * inside it.
     */
    public static GSResponse getMemberProfile(Context sdkContext) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getMemberProfile", "Sdk");
            JSONArray paramArray = new JSONArray();
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    public static GSResponse getAppReceipt(Context sdkContext) {
        JSONObject requestJson = null;
        try {
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // The app's own package name goes into Param, while the top-level request still
            // carries the static packageKey field, so the two can differ.
            String packageName = sdkContext.getPackageName();
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getAppReceipt", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            paramItem.put("packageKey", packageName);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new GSResponse(-1, "NameNotFoundException", null);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(-1, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(-1, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * All paging and filter arguments are copied as given into a single Param object. org.json's
     * put removes the key for a null value, so a null argument is left out of the request.
     */
    public static GSResponse getMyReceiptList(Context sdkContext,
                                              String packageKey, String version,
                                              String buyConfirm, String managedOnly,
                                              String transactionId, String lastRowNum,
                                              String pageSize) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getMyReceiptList", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            // This argument shadows the static packageKey field: Param gets the caller's value,
            // and buildBaseRequest has already put the static one at the top level.
            paramItem.put("packageKey", packageKey);
            paramItem.put("version", version);
            paramItem.put("isBuyConfirm", buyConfirm);
            paramItem.put("isManagedOnly", managedOnly);
            paramItem.put("transactionID", transactionId);
            paramItem.put("lastRowNum", lastRowNum);
            paramItem.put("pageSize", pageSize);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * version is an int here, so it is sent as a JSON number, while getMyReceiptList sends version
     * as a string.
     */
    public static GSResponse getInAppItemList(Context sdkContext,
                                              String packageKey, int version) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getInAppItemList", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            paramItem.put("packageKey", packageKey);
            paramItem.put("version", version);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    public static GSResponse getFriendList(Context sdkContext,
                                           String uniqueKey) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getFriendList", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            // uniqueKey is passed through unchecked; getInviteFriendList builds the same Param
            // shape for a different server method.
            paramItem.put("uniqueKey", uniqueKey);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    public static GSResponse getAppVersionInfo(Context sdkContext,
                                               String packageKey) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getAppVersionInfo", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            paramItem.put("packageKey", packageKey);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    public static GSResponse getInviteFriendList(Context sdkContext,
                                                 String uniqueKey) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("getInviteFriendList", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            paramItem.put("uniqueKey", uniqueKey);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * listener, text and type go unchanged into one Param object; no validation is done before
     * sending.
     */
    public static GSResponse sendMessage(Context sdkContext,
                                         String listener, String text, String type) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("sendMessage", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            paramItem.put("listener", listener);
            paramItem.put("text", text);
            paramItem.put("type", type);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * Both identifiers are sent as strings in one Param object for the server to close the named
     * transaction.
     */
    public static GSResponse forceTransactionClose(Context sdkContext,
                                                   String iapIndex, String productKey) {
        JSONObject requestJson = null;
        try {
            requestJson = buildBaseRequest(sdkContext);
            JSONArray apiArray = new JSONArray();
            JSONObject apiEntry = buildApiEntry("forceTransactionClose", "Sdk");
            JSONArray paramArray = new JSONArray();
            JSONObject paramItem = new JSONObject();
            paramItem.put("iapIndex", iapIndex);
            paramItem.put("productKey", productKey);
            paramArray.put(paramItem);
            apiEntry.put("Param", paramArray);
            apiArray.put(apiEntry);
            requestJson.put("API", apiArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "JSONException", null);
        } catch (Exception e) {
            e.printStackTrace();
            return new GSResponse(GSResponse.UNDEFINED, "Exception", null);
        }
        return HttpTransport.sendRequest(sdkContext, requestJson.toString(), 1);
    }

    /**
     * Makes the {Method, Class} pair that names the server call; callers add the Param array to
     * the returned object afterwards.
     */
    private static JSONObject buildApiEntry(String methodName,
                                            String className) throws JSONException {
        JSONObject apiEntry = new JSONObject();
        apiEntry.put("Method", methodName);
        apiEntry.put("Class", className);
        return apiEntry;
    }

    private static JSONObject buildJsonPair(String key, String value)
            throws JSONException {
        JSONObject pair = new JSONObject();
        pair.put(key, value);
        return pair;
    }

    public static String getPackageKey() {
        return packageKey;
    }

    /**
     * Stored globally and read by buildBaseRequest on every later request from any caller.
     */
    public static void setPackageKey(String key) {
        packageKey = key;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Like setPackageKey, this changes the appVersion sent by every later request.
     */
    public static void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * Builds the top-level request fields shared by every request; callers add only the API array.
     */
    private static JSONObject buildBaseRequest(Context sdkContext)
            throws JSONException {
        JSONObject request = new JSONObject();
        // The login record's packageName is sent as validToken. A null login record would throw a
        // NullPointerException here, which each caller's catch-all turns into a response with the
        // message "Exception".
        AgreementKey loginUser = SdkHelper.getGemStoreLogin(sdkContext);
        request.put("UUID", getDeviceUuid(sdkContext));
        request.put("apiVersion", "1.0");
        // clientVersion is always sent as an empty string, while the SDK's own version goes in
        // sdk-version.
        request.put("clientVersion", "");
        request.put("phoneType", "android");
        request.put("validToken", loginUser.packageName);
        request.put("accessToken", SessionPrefs.getAccessToken(sdkContext));
        // The language is read again on each request, so a locale change shows up in the next
        // call.
        request.put("lang", getLanguageCode(sdkContext));
        request.put("packageKey", packageKey);
        request.put("appVersion", appVersion);
        request.put("sdk-version", SdkDefaults.sdkVersion);
        return request;
    }

    // Indonesian locales ("id" or the legacy "in") map to "id", all others to "eng".
    private static String getLanguageCode(Context sdkContext) {
        String code;
        // For example, a locale of in_ID gives "id" and en_US gives "eng".
        Locale locale = sdkContext.getResources().getConfiguration().locale;
        if (locale.getLanguage().toLowerCase().equals("id")
                || locale.getLanguage().toLowerCase().equals("in")) {
            code = "id";
        } else {
            code = "eng";
        }
        return code;
    }

    // Uses the telephony device id, falling back to ANDROID_ID when none is available.
    private static String getDeviceUuid(Context sdkContext) {
        // getDeviceId needs the phone-state permission; where it is refused, ANDROID_ID is used.
        TelephonyManager tm = (TelephonyManager) sdkContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // null covers both a refused permission and a device that reports no telephony id.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(sdkContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
