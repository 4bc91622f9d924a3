/*
 * Collects device and HTTP helpers for the request package. getLanguageCode reduces the device
 * locale to "id" or "eng", and createHttpClient builds an HTTP 1.1 UTF-8 client that HttpTask
 * creates again for each attempt. getDeviceId prefers the telephony ID and falls back to
 * ANDROID_ID. The remaining members read or write single string values in two private
 * SharedPreferences files, "LoginData" (account, validToken) and "UserData" (deviceToken,
 * nickName, autoAddWidget), and every getter returns "" when the key is absent.
 */
package com.minolor.gemstore.sdk.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class DeviceUtil {
    private static boolean useSsl = true;

  public static String getLanguageCode(Context context) {
    
    Locale storeLocale = context.getResources().getConfiguration().locale;
    
    // Both codes are accepted because Java's Locale has long reported Indonesian under the older
    // code "in". So a locale of in_ID gives "id", while ko_KR or any other language gives "eng".
    if(storeLocale.getLanguage().toLowerCase().equals("id") ||
            storeLocale.getLanguage().toLowerCase().equals("in"))
    {
      return "id";
    }
    else
    {
    	return "eng";
    }
  }
  
  /**
   * Plain http uses port 80 and https uses port 443 with the platform's default SSL socket
   * factory. The thread-safe connection manager lets connections be shared across threads, and the
   * caller must shut it down when the request ends.
   */
  public static HttpClient createHttpClient()
  {
	HttpClient client = null; 
    try
    {
    	// Platform certificate and hostname checks for HTTPS
    	SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
    	 
    	HttpParams params = new BasicHttpParams();
    	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    	HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
    	 
    	SchemeRegistry registry = new SchemeRegistry();
    	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	registry.register(new Scheme("https", sf, 443));
    	 
    	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
    	client = new DefaultHttpClient(ccm, params);
    }
    catch (Exception e) {
    	// If any setup step throws, this returns a default client without the HTTP 1.1, UTF-8 and
    	// scheme settings above.
    	client = new DefaultHttpClient();
    }

	return client;
  }
   
  private static void saveValidToken(Context c, String str) {
      // commit() writes synchronously on the calling thread; the other setter, saveAccount, writes
      // the same "LoginData" file.
      SharedPreferences pref = c.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
   	  SharedPreferences.Editor edit = pref.edit();
   	  edit.putString ( "validToken", str);
   	  edit.commit();
   }
   
   public static String getDeviceId(Context context)
   {
   	// The TelephonyManager ID needs the phone-state permission. When it returns null or is
   	// refused, ANDROID_ID is used instead.
   	String id = null;
   	try {
   		id = ((TelephonyManager)context
   			.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
   	} catch (SecurityException e) {
   		e.printStackTrace();
   	}
   	
   	// A null telephony ID and a refused permission both lead to the ANDROID_ID lookup below.
   	if( id != null) return id;
   			
   	return Settings.Secure.getString(context.getContentResolver(), "android_id");
   } 
  
    private static void saveAccount(Context c, String str)
    {
    	SharedPreferences pref = c.getSharedPreferences ( "LoginData",
				Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putString ( "account", str);
    	edit.commit();
    }

   private static String getAccount(Context c)
   {
    	SharedPreferences pref = c.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
    	return pref.getString("account", "");
    }
   
   private static String getValidToken(Context c)
   {
   	SharedPreferences pref = c.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
   	return pref.getString ( "validToken", "");
   }
   
	private static String getDeviceToken(Context c)
	{
	    // Device token, nick name and widget flag are kept in "UserData", apart from the login
	    // values in "LoginData".
	    SharedPreferences pref = c.getSharedPreferences("UserData", 
	    		Context.MODE_PRIVATE);
	    return pref.getString("deviceToken", "");
	}
   
	private static String getNickName(Context c) {
	  SharedPreferences pref = c.getSharedPreferences("UserData", 
	    		Context.MODE_PRIVATE);
	  return pref.getString("nickName", 
	    		"");
  }
   
	private static String getAutoAddWidget(Context c)
  {					
     	SharedPreferences pref = c.getSharedPreferences("UserData", 
    		Context.MODE_PRIVATE);
    	return pref.getString("autoAddWidget", "");
  }
}
