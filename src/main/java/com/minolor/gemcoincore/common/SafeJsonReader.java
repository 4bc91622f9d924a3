/*
 * Wraps org.json getters so that a missing key or a mistyped value gives null for objects, strings
 * and arrays, or 0 for ints, instead of an exception. For ints, a stored 0 and an absent key look
 * the same to the caller.
 */
package com.minolor.gemcoincore.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공용 jsonException 예외 처리 함수
 */
public final class SafeJsonReader {

    // JSONObject 반환
    private static JSONObject getJsonObject(JSONObject parent, String jsKey) {
        JSONObject json = null;
        try {
            // Catching Exception as well means a null parent also yields null rather than a
            // NullPointerException.
            return parent.getJSONObject(jsKey);
        } catch (JSONException e) {
            return json;
        } catch (Exception e) {
            return json;
        }
    }

    // String 반환
    private static String getJsonString(JSONObject parent, String jsKey) {
        String str = null;
        try {
            return parent.getString(jsKey);
        } catch (JSONException e) {
            return str;
        } catch (Exception e) {
            return str;
        }
    }

    // JSONArray 반환
    private static JSONArray getJsonArray(JSONObject parent, String jsKey) {
        JSONArray jArray = null;

        try {
            return parent.getJSONArray(jsKey);
        } catch (JSONException e) {
            return jArray;
        } catch (Exception e) {
            return jArray;
        }
    }

    // int 반환
    private static int getJsonInt(JSONObject parent, String jsKey) {
        int jsKeyValue = 0;
        try {
            // Only JSONException is caught here, so a null parent throws instead of returning 0.
            jsKeyValue = parent.getInt(jsKey);
            return jsKeyValue;
        } catch (JSONException e) {
            return jsKeyValue;
        }
    }
}
