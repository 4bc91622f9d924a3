/*
 * Maps an error code to a message in English or Indonesian, chosen from the device locale. On its
 * first call, getErrorMessage fills a static two-level map, from language ID to a table of code to
 * text, and later calls only read it. A code missing from the chosen table gives a fixed fallback
 * text rather than null. getLanguage returns PayMemberKeys.langIndonesian for id or in locales and
 * langEnglish for everything else, so the outer map needs only those two keys.
 */
package com.minolor.gemcoincore.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public class VarConst {
    public static HashMap ErrorMessageMap; // 에러 메세지 맵

    public static String getErrorMessage(Context appContext, int codeNo){
        int lang = VarConst.getLanguage(appContext);
        String msg = "";
        // Built once; the int codes are autoboxed to Integer keys, so lookups with codeNo match by
        // value.
        if(ErrorMessageMap == null) {
            ErrorMessageMap = new HashMap();
            HashMap eng = new HashMap();
            HashMap indo = new HashMap();
            ErrorMessageMap.put(PayMemberKeys.langEnglish, eng);
            ErrorMessageMap.put(PayMemberKeys.langIndonesian, indo);
            eng.put(ErrorCode.HTTP_CONNECTION_COMPLETED, "http connection completed");
            eng.put(ErrorCode.HTTP_CONNECTION_ERROR, "Network is disconnected. Please check internet connection.");
            eng.put(ErrorCode.TASK_COMPLETED, "task completed");
            eng.put(ErrorCode.TASK_FALILE, "task fail");
            eng.put(ErrorCode.RSP_JSON_PARSING_ERROR,"Respons Json parsing error");
            eng.put(ErrorCode.RSP_REQUEST_API_ERROR, "Respons result code error" );
            eng.put(ErrorCode.ROOTING_ERROR, "Rooted device can not be supported." );
            eng.put(ErrorCode.TOPUP_RESUPLT_WATING_TIMOUT, "Time is over, retry it please." );
            eng.put(ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING, "Payment Process has been finished unexpectedly." );

            indo.put(ErrorCode.HTTP_CONNECTION_COMPLETED, "sambungan http selesai");
            indo.put(ErrorCode.HTTP_CONNECTION_ERROR, "terjadi kesalahan pada sambungan http");
            indo.put(ErrorCode.TASK_COMPLETED, "http task completed");
            indo.put(ErrorCode.TASK_FALILE, "task fail");
            indo.put(ErrorCode.RSP_JSON_PARSING_ERROR,"Respons Json parsing error");
            indo.put(ErrorCode.RSP_REQUEST_API_ERROR, "Respons result code error" );
            indo.put(ErrorCode.ROOTING_ERROR,  "Device yang diroot tidak bisa digunakan.");
            indo.put(ErrorCode.TOPUP_RESUPLT_WATING_TIMOUT, "Time is over, retry it please." );
            indo.put(ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING, "Payment Process has been finished unexpectedly." );


        }
        // lang is boxed the same way. For example, codeNo -1 with an Indonesian locale reads table
        // 2 and returns its HTTP_CONNECTION_ERROR entry.
        if(( (HashMap) ErrorMessageMap.get(lang)).containsKey(codeNo)){
            msg = ((HashMap) ErrorMessageMap.get(lang)).get(codeNo).toString();
        }else{
            // Any code outside the nine entered above, such as -8, gets this text.
            msg = "Not defined errorcode message. Request errorcode message to system manager.";
        }
        return msg;
    }

    public static int getLanguage(Context appContext) {

        Locale current = appContext.getResources().getConfiguration().locale;
        String lang = current.getLanguage();
        // Both id and in are checked because Java may report Indonesian under the older in code.
        if (lang.toLowerCase().equals("id") || lang.toLowerCase().equals("in")) {
            return PayMemberKeys.langIndonesian;
        } else {
            return PayMemberKeys.langEnglish;
        }
    }
}
