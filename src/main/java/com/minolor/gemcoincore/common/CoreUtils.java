/*
 * Helpers shared across the core: fetching and storing the device's public IP, timestamp and date
 * strings, hex digests, and a language code read from the device locale. requestPublicIp calls the
 * member status API and, on a completed connection, takes the "ip" field from the JSON body,
 * stores it under GcSettings.publicIpKey and replaces the response data with that string, so
 * callers then read a String rather than a JSONObject. The two digest methods share the same hex
 * routine and return null when the algorithm is unavailable.
 */
package com.minolor.gemcoincore.common;

import android.content.Context;

import com.minolor.gemcoincore.data.CashHistoryItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.network.ApiRequests;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Core 공통 유틸리타 함수
 */
public final class CoreUtils {

    /**
     * API 서버를 통해 Public 아이피를 요청하고, 미리 정해진 공통 Key로 Public Ip를 셋팅한다.
     */
    public static GCResponse requestPublicIp(Context context) {
        GCResponse rsp = ApiRequests.requestMemberStatus(context);
        // Only a completed connection has its data treated as a JSONObject; on any other code the
        // response comes back unchanged.
        if (rsp.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
            JSONObject jsonData = (JSONObject)rsp.getRspData();
            String ipAddress = CashHistoryItem.getStringOrNull(jsonData, "ip");
            GcSettings.setPreference(context, GcSettings.publicIpKey, ipAddress);

            rsp.setRspData(ipAddress);
        }

        return rsp;
    }

    /**
     * @return String timestamp
     */
    public static String currentTimestamp() {
        Date now = new Date();
        // A fresh formatter on each call gives a 14-digit local-time string, year first; Locale.US
        // keeps the digits ASCII whatever the device language.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return fmt.format(now);
    }

    public static String md5Hex(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");

            // getBytes() encodes with the platform default charset before hashing.
            md.update(message.getBytes());
            byte[] mdByte = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdByte.length; ++i) {
                // Adding 0x100 forces three hex digits so substring(1) keeps two with a leading
                // zero: byte 0x0a gives 10a then 0a, and byte -1 masks to 255, giving 1ff then ff;
                // MD5's 16 bytes give 32 characters.
                sb.append(Integer.toString((mdByte[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sha256Hex(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(message.getBytes());
            byte[] mdByte = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdByte.length; ++i) {
                // Same padding as md5Hex; SHA-256's 32 bytes give 64 hex characters.
                sb.append(Integer.toString((mdByte[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDateCompact(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return fmt.format(date);
    }

    private static String getLanguageCode(Context appContext) {
        Locale current = appContext.getResources().getConfiguration().locale;
        String lang = current.getLanguage();
        // Both id and in count as Indonesian, because Java can report Indonesian under the older
        // in code; every other language falls back to eng.
        if (lang.toLowerCase().equals("id") || lang.toLowerCase().equals("in")) {
            return "id";
        } else {
            return "eng";
        }
    }

}
