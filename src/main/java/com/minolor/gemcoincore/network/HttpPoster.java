package com.minolor.gemcoincore.network;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.common.VarConst;
import com.minolor.gemcoincore.data.GCResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpPoster {
    private static int TIMEOUT_MS = 15000;
    private static int MAX_RETRIES = 2;

    /**
     * Always returns a GCResponse: success, API error, JSON parse error or connection error, never
     * throws.
     */
    public static GCResponse post(Context context, List nameValuePairs, String urlStr) {
        GCResponse gcResponse;
        HttpClient httpClient = HttpClientFactory.getHttpClient();

        // The returned proxy value is discarded, so this line has no effect.
        httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
        // Disabling Expect: 100-continue sends the form body at once instead of waiting for an
        // interim reply.
        httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
                                            Boolean.valueOf(false));
        // Both connect and read timeouts are 15000 ms, so a stalled server fails within about 15 s
        // per phase.
        httpClient.getParams().setParameter("http.connection.timeout",
                                            Integer.valueOf(TIMEOUT_MS));
        httpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(TIMEOUT_MS));
        httpClient.getParams();

        try {
            String resultMessage;
            GCLog.d("WalletPay", urlStr);
            if (GCManager.getInstance().isHttpLogDebug()) {
                Log.d("WalletPay", "===>" + nameValuePairs.toString());
            }

            HttpPost httpPost = new HttpPost(urlStr);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());

            if (GCManager.getInstance().isHttpLogDebug()) {
                Log.i("WalletPay", "<===" + result);
            }

            // The body must hold a "result" object; if it is absent, a JSONException gives
            // RSP_JSON_PARSING_ERROR.
            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");

            String resultCode = jsonObject.getString("resultCode");
            Configuration configuration = context.getResources().getConfiguration();
            Locale locale = configuration.locale;
            String languageCode = locale.getLanguage().toLowerCase();
            String language;
            // Both "id" and "in" map to Indonesian because older Java locales report Indonesian as
            // "in".
            if (languageCode.equals("id") || languageCode.equals("in")) { //Indonesian
                language= "id";
            } else {
                language= "eng";
            }

            if (language.equalsIgnoreCase("id")) {
                resultMessage = jsonObject.getString("resultMsgInd");
            } else {
                resultMessage = jsonObject.getString("resultMsgEng");
            }

            // Only "S000" counts as success, and only then is the JSON payload kept; other codes
            // carry just the code and message.
            if (resultCode.equalsIgnoreCase("S000")) {
                gcResponse = new GCResponse(ErrorCode.HTTP_CONNECTION_COMPLETED, resultMessage, jsonObject);
                gcResponse.setResultCode(resultCode);
            } else {
                gcResponse = new GCResponse(ErrorCode.RSP_REQUEST_API_ERROR, resultMessage, null);
                gcResponse.setResultCode(resultCode);
            }
        } catch (JSONException e) {
            GCLog.e("http_err", e.toString());
            gcResponse = new GCResponse(ErrorCode.RSP_JSON_PARSING_ERROR, VarConst.getErrorMessage(context, ErrorCode.RSP_JSON_PARSING_ERROR), null);
        } catch (Exception e) {
             e.printStackTrace();
             GCLog.e("http_err", e.toString());
            gcResponse = new GCResponse(ErrorCode.HTTP_CONNECTION_ERROR, VarConst.getErrorMessage(context, ErrorCode.HTTP_CONNECTION_ERROR), null);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return gcResponse;
    }

}
