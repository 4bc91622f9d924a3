/*
 * Builds JSON request bodies for the store server and hands each one to ApiClient.request. Each
 * request method builds a header object with the device id, language, host app version, access
 * token, package key and app version. It then attaches an "API" array of method entries, each
 * holding a "Method", a "Class" and a "Param" array, and sends the serialized object with a tag
 * naming the call. The Sdk header also carries the validToken stored in the "LoginData"
 * preferences and the SDK version. When building fails, the exception is printed and
 * callback.onComplete is called instead of sending anything.
 */
package com.minolor.gemstore.sdk.request;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.minolor.gemstore.sdk.session.SdkDefaults;
import com.minolor.gemstore.sdk.session.SdkHelper;

public final class ApiRequests {

    // Base64-encodes the value without line wraps, then URL-encodes it; returns "" on failure.
    private static String encodeParam(String str) {
        // Starting from "" means a failure in either encoding step, including a
        // NullPointerException from a null str, falls through the catches and returns "". For
        // example, "ab" encodes to Base64 "YWI=" and is then URL-encoded to "YWI%3D".
        String result = "";

        try {
            // NO_WRAP keeps the Base64 text on one line, so no newline characters reach the URL
            // encoder.
            String resultEncoded = new String(Base64.encode(str.getBytes("UTF-8"), Base64.NO_WRAP));
            // Base64 output can contain '+', '/' and '=', which have meaning in form-encoded text,
            // so they are escaped as %2B, %2F and %3D.
            result = URLEncoder.encode(resultEncoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Plain header with eight fields. It lacks the validToken and sdk-version keys that
     * createSdkRequestHeader adds. NameNotFoundException is thrown if the host package lookup
     * fails.
     */
    private static JSONObject createRequestHeader(Context context, String pAccessToken, String pPackageKey,
            String pAppVersion) throws PackageManager.NameNotFoundException,
            JSONException {


        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String apiVersion = "1.0";
        // clientVersion is the versionName of the host app's own package, read from the package
        // manager, and is kept separate from the caller-supplied pAppVersion sent as appVersion.
        String clientVersion = packageInfo.versionName;
        String phoneType = "android";
        String localeLang = DeviceUtil.getLanguageCode(context);

        String UUID = DeviceUtil.getDeviceId(context);

        JSONObject RequestParam = new JSONObject();
        RequestParam.put("UUID", UUID);
        RequestParam.put("apiVersion", apiVersion);
        RequestParam.put("clientVersion", clientVersion);
        RequestParam.put("phoneType", phoneType);
        RequestParam.put("lang", localeLang);
        RequestParam.put("accessToken", pAccessToken);
        RequestParam.put("packageKey", pPackageKey);
        RequestParam.put("appVersion", pAppVersion);

        return RequestParam;
    }

    /**
     * Passes null to putParam so a fresh one-entry object is created.
     */
    private static JSONObject newParam(String pParamKey, Object pParaValue) throws JSONException {
        return putParam(null, pParamKey, pParaValue);
    }

    /**
     * One entry for the "API" array; callers add its "Param" array afterwards.
     */
    private static JSONObject createMethod(String method, String name) throws JSONException {
        JSONObject methodEntry = new JSONObject();
        methodEntry.put("Method", method);
        methodEntry.put("Class", name);
        return methodEntry;
    }

    // Adds the value to the given object, creating the object first when it is null.
    private static JSONObject putParam(JSONObject paramWItem, String paramName, Object paramValue) throws JSONException {
        // The same object is returned, so callers can chain jsonParam = putParam(jsonParam, ...)
        // starting from null. Under org.json, a null paramValue removes the key instead of storing
        // a JSON null.
        JSONObject w = paramWItem;
        if (w == null) {
            w = new JSONObject();
        }
        w.put(paramName, paramValue);
        return w;
    }

    /**
     * Pairs names and values by index: {"a","b"} with {"1","2"} gives {"a":"1","b":"2"}. A value
     * array shorter than the name array throws ArrayIndexOutOfBoundsException, and extra values
     * are ignored.
     */
    private static JSONObject createParams(String[] pNameArray, String[] pValueArray) throws JSONException {
        JSONObject jParam = new JSONObject();
        for(int i=0; i< pNameArray.length; i++){
            jParam.put(pNameArray[i], pValueArray[i]);
        }
        return jParam;
    }

    // Sends getInAppItemList and getMemberProfile in a single request.
    private static void requestInAppItemListAndMemberProfile(Activity pActivity, ApiCallback callback, String pUrl, String pAccessToken, String pPackageKey, String pAppVersion) {

        // Both method entries go into one API array, so the server receives the item list call and
        // then the profile call in a single request.
        try {
            JSONObject jsonReqData = createSdkRequestHeader(pActivity, pAccessToken, pPackageKey, pAppVersion);

            JSONArray jsonAPIArray = new JSONArray();

            JSONObject jsonItemListMethod = createMethod("getInAppItemList", "Sdk");
            JSONArray jsonParamArray =  new JSONArray();
            JSONObject jsonParam =  new JSONObject();
            jsonParam.put("packageKey", pPackageKey);
            jsonParam.put("version", pAppVersion);

            jsonParamArray.put(jsonParam);
            jsonItemListMethod.put("Param", jsonParamArray);
            jsonAPIArray.put(jsonItemListMethod);

            JSONObject jsonMemberProfileMethod = createMethod("getMemberProfile", "Sdk");

            JSONArray jsonProfileParamArray =  new JSONArray();
            // getMemberProfile takes no arguments but still gets a Param array holding one empty
            // object, unlike the login-only startGemstore call, which sends an empty array.
            jsonProfileParamArray.put(new JSONObject());
            jsonMemberProfileMethod.put("Param", jsonProfileParamArray);

            jsonAPIArray.put(jsonMemberProfileMethod);
            jsonReqData.put("API", jsonAPIArray);
            new ApiClient().request(pActivity, pUrl, jsonReqData.toString(), "getInAppItemListNGetMemberProfile", callback, 3);
        } catch (PackageManager.NameNotFoundException e) {
            // Each catch calls onComplete so the caller learns the request ended even though
            // nothing was sent; all three catches do the same thing.
            e.printStackTrace();
            callback.onComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onComplete();
        }
    }

    private static void requestFindPassword(Activity pActivity, ApiCallback callback, String pUrl, String pUserEmail, String pAccessToken, String pPackageKey, String pAppVersion) {

        ApiClient apiClient = new ApiClient();

        try {
            // The header is built from the application context, while deviceKey below is read
            // through the activity; both come from DeviceUtil.getDeviceId.
            Context context = pActivity.getApplicationContext();
            JSONObject jsonReqData = createSdkRequestHeader(context, pAccessToken, pPackageKey, pAppVersion);
            JSONArray jsonAPIArray = new JSONArray();

            JSONObject jsonMethod = createMethod("findPassword", "User");
            JSONArray jsonParamArray =  new JSONArray();
            String deviceKey = DeviceUtil.getDeviceId(pActivity);
            JSONObject jsonParam =  null;
            // The first putParam call starts from null and creates the object; the second adds to
            // it.
            jsonParam = putParam(jsonParam, "deviceKey", deviceKey);
            jsonParam = putParam(jsonParam, "userEmail", pUserEmail);

            jsonParamArray.put(jsonParam);
            jsonMethod.put("Param", jsonParamArray);
            jsonAPIArray.put(jsonMethod);
            jsonReqData.put("API", jsonAPIArray);
            String jsonData = jsonReqData.toString();
            apiClient.request(pActivity, pUrl, jsonData, "findPassword", callback, 3);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onComplete();
        }
    }

    private static void requestBuyItemConfirm(Activity pActivity, ApiCallback callback, String pUrl, String pTransactionID, String pIAPIndex, String pAccessToken, String pPackageKey, String pAppVersion) {

        try {
            JSONObject jsonReqData = createSdkRequestHeader(pActivity, pAccessToken, pPackageKey, pAppVersion);

            JSONArray jsonAPIArray = new JSONArray();

            // The transaction id and iapIndex travel as strings in the single Param object.
            JSONObject jsonMethod = createMethod("buyItemConfirm", "Sdk");

            JSONArray jsonParamArray =  new JSONArray();
            JSONObject jsonParam =  new JSONObject();
            jsonParam.put("transactionID", pTransactionID);
            jsonParam.put("iapIndex", pIAPIndex);

            jsonParamArray.put(jsonParam);
            jsonMethod.put("Param", jsonParamArray);

            jsonAPIArray.put(jsonMethod);
            jsonReqData.put("API", jsonAPIArray);
            new ApiClient().request(pActivity, pUrl, jsonReqData.toString(), "buyItemConfirm", callback, 3);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onComplete();
        }
    }

    private static void requestBuyItem(Activity pActivity, ApiCallback callback, String pUrl, String pPackageKey, String pProductKey, String pVersion, String pPrice, String pDeveloperPayload, String pAccessToken, String pAppVersion) {

        try {
            // pPackageKey goes both into the header and into Param. pVersion fills Param
            // "version", while pAppVersion fills the header's appVersion.
            JSONObject jsonReqData = createSdkRequestHeader(pActivity, pAccessToken, pPackageKey, pAppVersion);

            JSONArray jsonAPIArray = new JSONArray();

            JSONObject jsonMethod = createMethod("buyItem", "Sdk");

            JSONArray jsonParamArray =  new JSONArray();
            JSONObject jsonParam =  new JSONObject();
            jsonParam.put("productKey", pProductKey);
            jsonParam.put("packageKey", pPackageKey);
            jsonParam.put("version", pVersion);
            jsonParam.put("price", pPrice);
            // The wire key is spelled "developerPayLoad", so changing its case changes what the
            // server receives.
            jsonParam.put("developerPayLoad", pDeveloperPayload);

            jsonParamArray.put(jsonParam);
            jsonMethod.put("Param", jsonParamArray);

            jsonAPIArray.put(jsonMethod);
            jsonReqData.put("API", jsonAPIArray);
            // This call passes 1 as the last argument to ApiClient.request, where the other
            // requests here pass 3.
            new ApiClient().request(pActivity, pUrl, jsonReqData.toString(), "buyItem", callback, 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onComplete();
        }
    }

    private static void requestStartGemstore(String pUrl, Activity pActivity, ApiCallback callback, String pUserEmail, String pUserPwd, String captchaIndex, String captchaString, boolean pDoLogInOnly, String pAccessToken, String pPackageKey, String pAppVersion) {

        ApiClient apiClient = new ApiClient();

        // pDoLogInOnly chooses between a full call carrying credentials and device details and a
        // bare startGemstore call. Unlike the other methods, only NameNotFoundException and
        // JSONException are caught here, so other runtime exceptions reach the caller.
        if(!pDoLogInOnly){
            // Full login: credentials are sent together with device details.
            try {
                Context context = pActivity.getApplicationContext();
                String versionFromManifest = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                String deviceUuid = DeviceUtil.getDeviceId(context);
                String versionOfApi = "1.0";

                String phoneTypeName = "android";
                // The header is built inline with the same eight fields as createRequestHeader, so
                // this branch sends no validToken or sdk-version.
                JSONObject jsonReqData = new JSONObject();
                jsonReqData.put("UUID", deviceUuid);
                jsonReqData.put("apiVersion", versionOfApi);
                jsonReqData.put("clientVersion", versionFromManifest);
                jsonReqData.put("phoneType", phoneTypeName);
                jsonReqData.put("lang", DeviceUtil.getLanguageCode(context));
                jsonReqData.put("accessToken", pAccessToken);
                jsonReqData.put("packageKey", pPackageKey);
                jsonReqData.put("appVersion", pAppVersion);

                JSONArray jsonAPIArray = new JSONArray();

                JSONObject jsonMethod = createMethod("startGemstore", "Sdk");

                JSONArray jsonParamArray = new JSONArray();

                PackageManager packageManager = pActivity.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(pActivity.getPackageName(), 0);

                // Prefers CPU_ABI and falls back to CPU_ABI2; if both report "unknown", the
                // initial placeholder string is sent.
                String manifestCpuName = "unkown";
                if(!Build.CPU_ABI.equals("unknown")){
                    manifestCpuName = Build.CPU_ABI;
                } else if(!Build.CPU_ABI2.equals("unknown")){
                    manifestCpuName = Build.CPU_ABI2;
                }

                String manifestRamSize = "";
                ActivityManager activityManager = (ActivityManager) pActivity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);

                // Total memory is reported from 4.1 on, available memory before that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    // Memory is sent as a decimal byte count in string form.
                    manifestRamSize = memInfo.totalMem+"";
                }else{
                    manifestRamSize = memInfo.availMem+"";
                }



                File sdcard = Environment.getExternalStorageDirectory();
                // Storage is block size times block count of the external storage root, which is
                // total capacity rather than free space. For example, 4096-byte blocks times
                // 1,000,000 blocks gives 4096000000, computed in long to avoid int overflow.
                StatFs statFs = new StatFs (sdcard.getPath());
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getBlockCount();

                long manifestStorageSize = blockSize * blockCount;

                String manifestOSFingerprint = "";
                // Build.SERIAL is read only above API level 9; on older versions "serial" is sent
                // as "".
                if(Build.VERSION.SDK_INT > 9) {
                    manifestOSFingerprint = Build.SERIAL.toLowerCase();
                }

                // The device details are collected into their own object, which is nested later
                // under the Param key "deviceInfo".
                JSONObject jsonParamInParam = null;
                jsonParamInParam = putParam(jsonParamInParam, "deviceKey", DeviceUtil.getDeviceId(pActivity));
                // deviceToken comes from the "UserData" preferences and is "" if it was never
                // stored.
                jsonParamInParam = putParam(jsonParamInParam, "deviceToken", pActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("deviceToken", ""));

                jsonParamInParam = putParam(jsonParamInParam, "productCompany", Build.BRAND);
                jsonParamInParam = putParam(jsonParamInParam, "modelNumberString", Build.MODEL);
                jsonParamInParam = putParam(jsonParamInParam, "osVersion", Build.VERSION.RELEASE);
                jsonParamInParam = putParam(jsonParamInParam, "cpu", manifestCpuName);
                jsonParamInParam = putParam(jsonParamInParam, "ram", manifestRamSize);
                jsonParamInParam = putParam(jsonParamInParam, "storage", manifestStorageSize+"");
                jsonParamInParam = putParam(jsonParamInParam, "appVersion", packageInfo.versionName);

                // These Build strings are lower-cased before sending; the brand, model and OS
                // version above are sent as reported.
                jsonParamInParam = putParam(jsonParamInParam, "bootloader", Build.BOOTLOADER.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "hardware", Build.HARDWARE.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "product", Build.PRODUCT.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "radio", Build.RADIO.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "serial", manifestOSFingerprint);
                jsonParamInParam = putParam(jsonParamInParam, "fingerprint", Build.FINGERPRINT.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "id", Build.ID.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "tags", Build.TAGS.toLowerCase());
                jsonParamInParam = putParam(jsonParamInParam, "type", Build.TYPE.toLowerCase());

                // SIM and phone line values come from SdkHelper.
                jsonParamInParam = putParam(jsonParamInParam, "subscriberId", SdkHelper.getSubscriberId(pActivity));
                jsonParamInParam = putParam(jsonParamInParam, "line1Number", SdkHelper.getPhoneNumber(pActivity));
                jsonParamInParam = putParam(jsonParamInParam, "simCountryIso", SdkHelper.getSimCountryIso(pActivity));
                jsonParamInParam = putParam(jsonParamInParam, "operator", SdkHelper.getNetworkOperator(pActivity));
                jsonParamInParam = putParam(jsonParamInParam, "simOperatorName", SdkHelper.getNetworkOperatorName(pActivity));
                jsonParamInParam = putParam(jsonParamInParam, "simSerialNumber", SdkHelper.getSimSerialNumber(pActivity));
                jsonParamInParam = putParam(jsonParamInParam, "voiceMailNumber", SdkHelper.getVoiceMailNumber(pActivity));

                JSONObject jsonParam =  null;
                jsonParam = putParam(jsonParam, "userEmail", pUserEmail);
                // Only the password passes through encodeParam, so the server gets its
                // Base64-then-URL-encoded form, or "" if encoding failed. The email and captcha
                // fields are sent as given.
                jsonParam = putParam(jsonParam, "userPWD", encodeParam(pUserPwd));
                jsonParam = putParam(jsonParam, "deviceInfo", jsonParamInParam);
                jsonParam = putParam(jsonParam, "captchaString", captchaString);
                jsonParam = putParam(jsonParam, "captchaIndex", captchaIndex);

                // The Param array holds exactly one object with the credentials, device info and
                // captcha fields.
                jsonParamArray.put(jsonParam);
                jsonMethod.put("Param", jsonParamArray);

                jsonAPIArray.put(jsonMethod);
                jsonReqData.put("API", jsonAPIArray);

                String jsonStart = jsonReqData.toString();
                apiClient.request(pActivity, pUrl, jsonStart, "startGemstore", callback, 3);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                callback.onComplete();
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onComplete();
            }
        } else {
            // Login only: the method is sent with an empty parameter list.
            try {
                // Unlike the full branch, the login-only branch uses createSdkRequestHeader, so
                // validToken and sdk-version are included.
                JSONObject jsonReqData = createSdkRequestHeader(pActivity, pAccessToken, pPackageKey, pAppVersion);

                JSONArray jsonAPIArray = new JSONArray();

                JSONObject jsonMethod = createMethod("startGemstore", "Sdk");

                JSONArray jsonParamArray =  new JSONArray();
                jsonMethod.put("Param", jsonParamArray);

                jsonAPIArray.put(jsonMethod);
                jsonReqData.put("API", jsonAPIArray);

                String jsonStart = jsonReqData.toString();
                apiClient.request(pActivity, pUrl, jsonStart, "startGemstore", callback, 3);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                callback.onComplete();
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onComplete();
            }
        }
    }

    // Request header that also carries the stored valid token and the SDK version.
    private static JSONObject createSdkRequestHeader(Context context, String pAccessToken, String pPackageKey, String pAppVersion) throws PackageManager.NameNotFoundException, JSONException {
        // Same eight fields as createRequestHeader plus two more. Arguments that are null are
        // dropped by JSONObject.put rather than sent as JSON null.
        JSONObject header = new JSONObject();
        PackageManager packageManager = context.getPackageManager();
        String versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        String apiVersion = "1.0";
        String lang = DeviceUtil.getLanguageCode(context);
        String uuid = DeviceUtil.getDeviceId(context);

        header.put("UUID", uuid);
        header.put("apiVersion", apiVersion);
        header.put("clientVersion", versionName);
        header.put("phoneType", "android");
        // Falls back to "" when no token is stored, so the validToken key is always present.
        header.put("validToken", context.getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("validToken", ""));
        header.put("lang", lang);
        header.put("accessToken", pAccessToken);
        header.put("packageKey", pPackageKey);
        header.put("appVersion", pAppVersion);
        header.put("sdk-version", SdkDefaults.sdkVersion);
        return header;
    }

    /**
     * Like newParam, but restricted to a String value and built without putParam.
     */
    private static JSONObject createSingleParam(String pName, String pValue) throws JSONException {
        JSONObject paramWItem = new JSONObject();
        paramWItem.put(pName, pValue);
        return paramWItem;
    }
}
