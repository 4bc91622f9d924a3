/*
 * Sends an encrypted request body to the store server and wraps the outcome in a GSResponse. The
 * body is encrypted with SdkHelper.camelliaEncode, URL-encoded into the form field data and posted
 * to the server URL. Each attempt builds a new HttpClient with 30-second connect and read timeouts
 * and shuts its connection manager down before the attempt ends. Failures inside execute are
 * retried while the caller's counter is below maxRetries, while failures in encoding or building
 * the entity return HTTP_CONNECTION_FAILED at once. A received body is checked for a "return" code
 * of -3, which resets the login user through GSManager and gives HTTP_CONNECTION_TOKEN_ERROR.
 */
package com.minolor.gemstore.sdk.api;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.session.SdkHelper;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.request.DeviceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HttpTransport {

    /**
     * Compared against the counter passed by the caller; GemStoreApi passes 1, which leaves room
     * for one retry.
     */
    private static int maxRetries = 2;
    /**
     * Used for both the connect timeout and the socket read timeout, in milliseconds.
     */
    private static int connectionTimeoutMs = 30000;

    public static GSResponse sendRequest(Context sdkContext,
                                         String requestBody, int currentRetry) {
        int retryCount = currentRetry;
        // Retries the request on connection failures while retryCount is below maxRetries.
        while (true) {
            GSResponse response;
            // Encryption and encoding are redone on every pass of the loop, so each retry builds
            // its body from requestBody again.
            String encryptedPayload = SdkHelper.camelliaEncode(sdkContext, requestBody);
            String httpBody;
            try {
                // URL-encoding stops characters such as '&', '=' or '+' in the payload from being
                // read as form syntax.
                String encoded = URLEncoder.encode(encryptedPayload, "UTF-8");
                httpBody = "data=" + encoded;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null);
            } catch (Exception e) {
                e.printStackTrace();
                return new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null);
            }

            HttpClient httpClient = DeviceUtil.createHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    connectionTimeoutMs);
            HttpConnectionParams.setSoTimeout(httpParams,
                    connectionTimeoutMs);
            // The URL is resolved on every attempt, so a mode change between attempts takes effect
            // on the retry.
            HttpPost httpPost = new HttpPost(getServerUrl());
            try {
                StringEntity entity = new StringEntity(httpBody, "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded");
                httpPost.setEntity(entity);
            } catch (Exception e) {
                // httpcore 4.4 reports an unknown charset unchecked, so this one handler covers it.
                e.printStackTrace();
                // This early return comes before the try with the finally block, so the client
                // must be shut down here.
                httpClient.getConnectionManager().shutdown();
                return new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null);
            }

            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String decodedBody = urlDecode(EntityUtils.toString(httpResponse.getEntity()));
                // The HTTP status is not examined: any body that arrives is returned as
                // HTTP_CONNECTION_COMPLETED unless it carries return code -3.
                if (isTokenInvalid(decodedBody)) {
                    return new GSResponse(GSResponse.HTTP_CONNECTION_TOKEN_ERROR,
                            "GemStore login token is not valid", decodedBody);
                }
                return new GSResponse(GSResponse.HTTP_CONNECTION_COMPLETED, "HTTP connection completed", decodedBody);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // With a starting counter of 1, the first failure sees 1 < 2 and retries with 2;
                // the second failure sees 2 < 2 as false and returns HTTP_CONNECTION_ERROR.
                if (retryCount < maxRetries) {
                    retryCount++;
                    // continue still runs the finally block, so the failed client is shut down
                    // before the next pass creates a new one.
                    continue;
                }
                response = new GSResponse(GSResponse.HTTP_CONNECTION_ERROR, "HTTP connection error", null);
            } catch (IOException e) {
                e.printStackTrace();
                if (retryCount < maxRetries) {
                    retryCount++;
                    continue;
                }
                response = new GSResponse(GSResponse.HTTP_CONNECTION_ERROR, "HTTP connection error", null);
            } catch (Exception e) {
                e.printStackTrace();
                if (retryCount < maxRetries) {
                    retryCount++;
                    continue;
                }
                response = new GSResponse(GSResponse.HTTP_CONNECTION_ERROR, "HTTP connection error", null);
            } finally {
                // Runs on every way out of the try, including the success and token-error returns
                // and each continue.
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }
    }

    /**
     * Mode 0 selects the live path; any other mode selects the test path. A trailing slash is
     * always appended. The server's address is the setting gemstore.api.url (a system property).
     */
    public static String getServerUrl() {
        // When the system property is not set, the built-in default host is used.
        String server = System.getProperty("gemstore.api.url", "https://www.shop-api.example");
        String baseUrl = server + "/shop/api/ne_excute";
        // For example, with the default host outside release mode the result is that host followed
        // by /shop/api/test/ne_excute/.
        if (GSManager.getInstance().getMode() != GSManager.MODE_RELEASE) {
            baseUrl = server + "/shop/api/test/ne_excute";
        }
        return baseUrl + "/";
    }

    private static String urlEncode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    // URL-decodes the text while keeping literal '%' and '+' characters unchanged.
    private static String urlDecode(String text) throws UnsupportedEncodingException {
        // Every '%' and '+' is swapped for a placeholder before decoding so that URLDecoder cannot
        // turn them into other characters.
        StringBuffer escaped = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == '%') {
                escaped.append("<percentage>");
            } else if (ch == '+') {
                escaped.append("<plus>");
            } else {
                escaped.append(ch);
            }
        }
        // For "a%20b+c" the escaped text is "a<percentage>20b<plus>c", which URLDecoder returns
        // unchanged, and the replacements below give back "a%20b+c".
        String decoded = URLDecoder.decode(escaped.toString(), "UTF-8");
        decoded = decoded.replaceAll("<percentage>", "%");
        // A body that already contains the literal text <percentage> or <plus> also has it turned
        // into '%' or '+'.
        decoded = decoded.replaceAll("<plus>", "+");
        return decoded;
    }

    // A "return" code of -3 means the login token expired; the stored login user is reset.
    private static boolean isTokenInvalid(String body) {
        // Any parse failure, such as a non-JSON body, a missing "return" key or a non-numeric
        // code, leaves this false.
        boolean invalid = false;
        try {
            JSONObject responseJson = new JSONObject(body);
            String returnCode = responseJson.getString("return");
            int code = Integer.parseInt(returnCode);
            invalid = code == -3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (invalid) {
            // Resetting happens here, before sendRequest returns, so the caller sees a cleared
            // login user along with HTTP_CONNECTION_TOKEN_ERROR.
            GSManager.getInstance().initLoginUser();
        }
        return invalid;
    }
}
