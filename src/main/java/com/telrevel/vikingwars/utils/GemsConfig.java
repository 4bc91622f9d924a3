/*
 * Holds the game's configuration and drives its startup handshake with the backend. Keys are read
 * from two gems.properties resources, where a local value wins over a shared one, and typed
 * getters parse those strings. A second group of helpers wraps the app's private
 * SharedPreferences, including the chosen language code. init chains getServer, checkMaintenance,
 * getNoticeList and getVersion through CallbackInterface, each step starting from the previous
 * step's callback, so the base URLs stored by getServer are set before the later URL builders read
 * them. Results live in static fields shared by all callers.
 */
package com.telrevel.vikingwars.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GemsConfig 
{
	public final static String TAG = GemsConfig.class.getCanonicalName();

	
	/**
	 * Classpath resource prefixes; the same file name is looked up under both, and getString
	 * decides which value wins.
	 */
	final public static String localPath = "properties/";
	final public static String sharedPath = "com/telrevel/vikingwars/properties/";
	
	public final static String gemsPropertiesFile = "gems.properties";
	
	/**
	 * Filled once by the static block below; getString checks local first, then shared.
	 */
	final public static Properties local = new Properties();
	final public static Properties shared = new Properties();
	
	static {
		try {
			Log.d(TAG, "GemsConfig class initiated");
			Log.d(TAG, "Language : " + java.util.Locale.getDefault().getLanguage());
			Log.d(TAG, "Country : " + java.util.Locale.getDefault().getCountry());
			Log.d(TAG, "Device : " + android.os.Build.DEVICE);
			Log.d(TAG, "Model : " + android.os.Build.MODEL);
			Log.d(TAG, "Manufacturer : " + android.os.Build.MANUFACTURER);
			Log.d(TAG, "Display : " + android.os.Build.DISPLAY);
			Log.d(TAG, "Version : " + android.os.Build.VERSION.RELEASE);
			
			// Both files are opened before either is loaded; an IOException from a load is only
			// printed, so the affected table and any not yet loaded stay empty and every getter
			// falls back to its default.
			InputStream localStream = GemsConfig.class.getClassLoader().getResourceAsStream(localPath + gemsPropertiesFile);
			InputStream sharedStream = GemsConfig.class.getClassLoader().getResourceAsStream(sharedPath + gemsPropertiesFile);
			GemsConfig.local.load(localStream);
			GemsConfig.shared.load(sharedStream);
			localStream.close();
			sharedStream.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static String getString(final String key) { return getString(key, null); }
	
	/**
	 * The shared lookup is evaluated first and passed as local's default, so the order is local,
	 * then shared, then defaultValue; a key present in both files returns the local value.
	 */
	public static String getString(final String key, final String defaultValue) {
		return GemsConfig.local.getProperty(key, GemsConfig.shared.getProperty(key, defaultValue));
	}
	
	/**
	 * Same lookup as getString under another name.
	 */
	public static String getProperty(final String key) { return getProperty(key, null); }
	
	public static String getProperty(final String key, final String defaultValue) {
		return getString(key, defaultValue);
	}
	
	/**
	 * A missing key (null) or a non-numeric value makes parseLong throw, which is swallowed, so
	 * the result is 0 and cannot be told apart from an explicit "0".
	 */
	public static long getLong(final String key) {
		final String str = getString(key);
		long ret = 0;
		
		try {
			ret = Long.parseLong(str);
		}
		catch (Exception e) { }
		
		return ret;
	}
	
	/**
	 * Same rule as getLong; a value outside the int range, such as "3000000000", also yields 0.
	 */
	public static int getInt(final String key) {
		final String str = getString(key);
		int ret = 0;
		
		try {
			ret = Integer.parseInt(str);
		}
		catch (Exception e) { }
		
		return ret;
	}
	
	/**
	 * Matches "true" ignoring case, so "TRUE" gives true while "yes" or "1" give false; a missing
	 * key makes toLowerCase throw, which is printed and yields false.
	 */
	@SuppressLint("DefaultLocale")
	public static Boolean getBoolean(final String key) {
		
		Boolean ret = false;
		try {
			ret = getString(key).toLowerCase().equals("true");
		}
		catch(Exception e) {
			e.printStackTrace();	
		}
		return ret;
	}
	
	
	/**
	 * Set only by getServerOnComplete when the response carries error 0; they stay null until
	 * then, and the URL builders below return null while baseUrlMaster is empty.
	 */
	private static String serverSet			= null;
	private static String baseUrlMaster		= null;
	private static String baseUrlGame		= null;
	private static String baseUrlCheat		= null;
	private static String baseUrlMasterSSL	= null;
	private static String baseUrlGameSSL	= null;
	private static String baseUrlCheatSSL	= null;
	
	/**
	 * Each request method stores its callback in a static field and its response handler reads
	 * that field, so a second call before the first completes replaces the callback the first
	 * response will invoke.
	 */
	private static CallbackInterface getServerCallback = null;
	private static CallbackInterface checkMaintenanceCallback = null;
	private static CallbackInterface getNoticeListCallback = null; 
	/**
	 * Replaced by getNoticeList only when the server sends a non-empty array; otherwise the
	 * previous list, initially empty, is kept.
	 */
	private static ArrayList<Notice> eventList = new ArrayList<Notice>();
	private static ArrayList<Notice> noticeList = new ArrayList<Notice>();
	private static CallbackInterface getVersionCallback = null; 
	
	/**
	 * Codes given to getServer's callback; the error value from the response JSON is passed
	 * through as well, so other numbers can arrive.
	 */
	public static final int GET_SERVER_SUCCESS = 0;
	public static final int GET_SERVER_FAIL = -999;
	public static final int GET_SERVER_FAIL_TO_LOAD_PACKAGE_INFO = -998;
	public static final int GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO = -997;
	
	public static final int GET_NOTICE_LIST_FINISH = 0;
	
	public static final int GET_VERSION_FINISH = 0;
	
	
	/**
	 * Every pref helper goes through this file, named after the package and opened on the
	 * application context in private mode.
	 */
	public static SharedPreferences getSharedPreferences(final Context _context) {
		return _context.getApplicationContext().getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	
	public static boolean hasPref(final Context _context, final String _key) {
		SharedPreferences sharedPreferences = getSharedPreferences(_context);
		return sharedPreferences.contains(_key);
	}
	
	
	
	public static Long getPrefLong(final Context _context, final String _key) {
		return getPrefLong(_context, _key, 0L);
	}
	
	public static Long getPrefLong(final Context _context, final String _key, final Long defaultValue) {
		return getSharedPreferences(_context).getLong(_key, defaultValue );
	}
	
	/**
	 * commit() writes synchronously and returns whether the write succeeded; each setter passes
	 * that result back.
	 */
	public static boolean setPrefLong(final Context _context, final String _key, final Long _value) {
		return getSharedPreferences(_context).edit().putLong(_key, _value).commit();
	}
	
	
	
	public static int getPrefInt(final Context _context, final String _key) {
		return getPrefInt(_context, _key, 0);
	}
	
	public static int getPrefInt(final Context _context, final String _key, final int defaultValue) {
		return getSharedPreferences(_context).getInt(_key,  defaultValue);
	}
	
	public static boolean setPrefInt(final Context _context, final String _key, final int _value) {
		return getSharedPreferences(_context).edit().putInt(_key, _value).commit();
	}
	
	
	
	/**
	 * Absent keys read as false.
	 */
	public static Boolean getPrefBoolean(final Context _context, final String _key) {
		return getSharedPreferences(_context).getBoolean(_key, false);
	}
	
	public static boolean setPrefBoolean(final Context _context, final String _key, final Boolean _value) {
		return getSharedPreferences(_context).edit().putBoolean(_key, _value).commit();
	}
	

	
	/**
	 * Returns null when the key is absent, which getLocalLanguage uses to detect that no language
	 * was chosen.
	 */
	public static String getPrefString(final Context _context, final String _key) {
		return getSharedPreferences(_context).getString(_key, null);
	}
	
	public static boolean setPrefString(final Context _context, final String _key, final String _value) {
		return getSharedPreferences(_context).edit().putString(_key, _value).commit();
	}
	
	public static boolean removePrefString(final Context _context, final String _key) {
		return removePref(_context, _key);
	}
	
	
	public static boolean removePref(final Context _context, final String _key) {
		return getSharedPreferences(_context).edit().remove(_key).commit();
	}
	
	public static boolean clearPref(final Context _context) {
		return getSharedPreferences(_context).edit().clear().commit();
	}

	/**
	 * Stores the code under lang_code, which getLocalLanguage reads back, then notifies
	 * CommonUtils with the current activity; being a synchronized static method, calls lock on the
	 * class, so the store and the notify of two callers do not interleave.
	 */
	public static synchronized void setLocalLanguage(final Context _context, final String _strLangCode) {
		setPrefString(_context, "lang_code", _strLangCode);
		
		CommonUtils.onChangedLanguageCode( GemsManager.getInstance().getCurrentActivity() );
	}
	
	
	/**
	 * Returns EN for a null context. Otherwise a stored lang_code wins; without one, the system
	 * locale is mapped by getLangCodeFromISOLangCode and kept only if the locale.enabled string
	 * (default KO;EN;SC;TC;ID) contains it as a substring. Example: a Japanese locale maps to JA,
	 * which the default list lacks, so EN is returned.
	 */
	public static String getLocalLanguage(final Context _context) {
		
		String strLangCode = "EN";
		
		if ( _context == null ) {
			return strLangCode;
		}
		else {
			strLangCode = getPrefString(_context, "lang_code"); 
			if ( strLangCode == null ) {
				String strISOLangCode = _context.getResources().getConfiguration().locale.getLanguage();
				String strISOCountryCode = _context.getResources().getConfiguration().locale.getCountry();
				Log.d(TAG, "System Locale : " + strISOLangCode + " " + strISOCountryCode);
				strLangCode = getLangCodeFromISOLangCode(strISOLangCode, strISOCountryCode);
				
				String strEnableLanguage = getString("locale.enabled", "KO;EN;SC;TC;ID");
				if (strEnableLanguage.contains(strLangCode) == false) strLangCode = "EN";
			}
		}
		
		return strLangCode;
	}
	
	
	/**
	 * Maps ISO codes to the game's codes. zh gives TC only for country TW and SC for any other
	 * country; both in and id give ID, since Java locales have reported Indonesian as in. Unknown
	 * codes give EN.
	 */
	public static String getLangCodeFromISOLangCode(String _strISOCode, String _strISOCountryCode) {
		
		if ( _strISOCode.equalsIgnoreCase("ko") == true ) {
			return "KO";
		} else if ( _strISOCode.equalsIgnoreCase("zh_cn") == true ) {
			return "SC";
		} else if ( _strISOCode.equalsIgnoreCase("zh_tw") == true ) {
			return "TC";
		} else if ( _strISOCode.equalsIgnoreCase("zh") == true ) {
			if ( _strISOCountryCode.equalsIgnoreCase("TW") == true ) {
				return "TC";
			} else if ( _strISOCountryCode.equalsIgnoreCase("CN") == true ) {
				return "SC";
			} else {
				return "SC";
			}
		} else if ( _strISOCode.equalsIgnoreCase("ja") == true ) {
			return "JA";
		} else if ( _strISOCode.equalsIgnoreCase("in") == true ) {
			return "ID";
		}else if ( _strISOCode.equalsIgnoreCase("id") == true ) {
			return "ID";
		} else {
			return "EN";
		}
	}
	
	
	/**
	 * Reverse mapping; only TC adds a country entry (TW), SC is plain zh, and unknown codes fall
	 * back to en.
	 */
	public static HashMap<String, String> getISOLangCodeFromLangCode(String _strLangCode) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		if ( _strLangCode.equalsIgnoreCase("KO") == true ) {
			map.put("lang", "ko");
		} else if ( _strLangCode.equalsIgnoreCase("EN") == true ) {
			map.put("lang", "en");
		} else if ( _strLangCode.equalsIgnoreCase("TC") == true ) {
			map.put("lang", "zh");
			map.put("country", "TW");
		} else if ( _strLangCode.equalsIgnoreCase("SC") == true ) {
			map.put("lang", "zh");
		} else if ( _strLangCode.equalsIgnoreCase("JA") == true ) {
			map.put("lang", "ja");
		} else if ( _strLangCode.equalsIgnoreCase("ID") == true ) {
			map.put("lang", "id");
		} else {
			map.put("lang", "en");
		}
		
		return map;
	}
	
	/**
	 * Error defaults to GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO when the JSON or its error key is
	 * missing. On 0 all seven fields are stored, then the result is downgraded to failure if
	 * server_set or any of the three plain base URLs is empty; the SSL URLs may be empty. A
	 * non-zero error leaves the fields untouched, and the callback fires before the logging.
	 */
	public static void getServerOnComplete(JSONObject responseJSON) {
		int errorCode = GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO;
		if (responseJSON != null) errorCode = responseJSON.optInt("error", GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO);

		if (errorCode == GET_SERVER_SUCCESS) {
			
			serverSet = responseJSON.optString("server_set", null);
			baseUrlMaster = responseJSON.optString("base_url_master", null);
			baseUrlGame = responseJSON.optString("base_url_game", null);
			baseUrlCheat = responseJSON.optString("base_url_cheat", null);
			baseUrlMasterSSL = responseJSON.optString("base_url_master_ssl", null);
			baseUrlGameSSL = responseJSON.optString("base_url_game_ssl", null);
			baseUrlCheatSSL = responseJSON.optString("base_url_cheat_ssl", null);
			
			if (TextUtils.isEmpty(serverSet) ||
				TextUtils.isEmpty(baseUrlMaster) ||
				TextUtils.isEmpty(baseUrlGame) || 
				TextUtils.isEmpty(baseUrlCheat)) {
				errorCode = GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO;
			}
		}
		
		getServerCallback.callback(errorCode);
		
		Log.i("getServer", "ResponseJSON : " + responseJSON);
		Log.i("getServer", "Return Code : " + errorCode);
		Log.i("getServer", "ServerSet : " + serverSet);
		Log.i("getServer", "UrlNotice : " + baseUrlMaster);
		Log.i("getServer", "UrlGame : " + baseUrlGame);
		Log.i("getServer", "UrlCheat : " + baseUrlCheat);
		Log.i("getServer", "UrlNoticeSSL : " + baseUrlMasterSSL);
		Log.i("getServer", "UrlGameSSL : " + baseUrlGameSSL);
		Log.i("getServer", "UrlCheatSSL : " + baseUrlCheatSSL);
	}
	
	
	/**
	 * A null callback makes this a no-op. Needs serviceId, version.code and url.getServer.master
	 * from the properties; if any is empty it reports GET_SERVER_FAIL_TO_LOAD_PACKAGE_INFO at
	 * once, otherwise it sends service_id and version to the master URL.
	 */
	public static void getServer(CallbackInterface _callback) {
		
		if (_callback != null) {
			getServerCallback = _callback;
			String serviceId = GemsConfig.getString("serviceId");
			String versionCode = GemsConfig.getString("version.code");
			String urlGetServerMaster = GemsConfig.getString("url.getServer.master");
			if (TextUtils.isEmpty(serviceId)||
				TextUtils.isEmpty(versionCode)||
				TextUtils.isEmpty(urlGetServerMaster)) {
				
				Log.e(TAG, "getServer() : fail to load package information.");
				getServerCallback.callback(GET_SERVER_FAIL_TO_LOAD_PACKAGE_INFO);
			}
			else {
				GemsServerApi requestMaster = new GemsServerApi(urlGetServerMaster);
				requestMaster.addParameter("service_id", serviceId);
				requestMaster.addParameter("version", versionCode);
				
				
				
				requestMaster.setOnCompleteHandler(new GemsServerApi.OnCompleteHandler() {	
					@Override
					public void onComplete(GemsServerApi requestMaster, JSONObject responseJSON) {
						
						int errorCode = GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO;
						if (responseJSON != null) errorCode = responseJSON.optInt("error", GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO);
						
						// Both the request result and error 0 are required; if either fails the
						// same parameters go to the slave URL, and with no slave URL the master's
						// error code goes to the callback.
						if (requestMaster.getResult() && errorCode == GET_SERVER_SUCCESS) {
								getServerOnComplete(responseJSON);
						}
						else {					
							// fall back to the slave server when the master fails
							String urlGetServerSlave = GemsConfig.getString("url.getServer.slave");
							if (TextUtils.isEmpty(urlGetServerSlave)) {
								Log.e(TAG, "getServer() : fail to retrieve server information. - " + errorCode);
								getServerCallback.callback(errorCode);
							}
							else {
								GemsServerApi requestSlave = new GemsServerApi(urlGetServerSlave);
								requestSlave.addParameter("service_id", serviceId);
								requestSlave.addParameter("version", versionCode);
								
								
								requestSlave.setOnCompleteHandler(new GemsServerApi.OnCompleteHandler() {	
									@Override
									public void onComplete(GemsServerApi requestSlave, JSONObject responseJSON) {
										// The slave response goes straight to getServerOnComplete,
										// which applies its own error and field checks.
										getServerOnComplete(responseJSON);
									}
								});
								requestSlave.execute();
							}
						}
					}
				});
				requestMaster.execute();
			}
		}
	}
	
	public static String getServerSet() {
		return serverSet;
	}
	
	public static String getBaseUrlMaster() {
		return baseUrlMaster;
	}
	
	public static String getBaseUrlGame() {
		return baseUrlGame;
	}
	
	public static String getBaseUrlCheat() {
		return baseUrlCheat;
	}
	
	
	public static String getBaseUrlMasterSSL() {
		return baseUrlMasterSSL;
	}
	
	public static String getBaseUrlGameSSL() {
		return baseUrlGameSSL;
	}
	
	public static String getBaseUrlCheatSSL() {
		return baseUrlCheatSSL;
	}
	
	/**
	 * Joins baseUrlMaster with the url.getServerStat path; null until getServer has stored a base
	 * URL, or when the path is missing.
	 */
	public static String getUrlCheckMaintenance() {
		
		String url = GemsConfig.getProperty("url.getServerStat");
		if (TextUtils.isEmpty(baseUrlMaster) || TextUtils.isEmpty(url)) return null;
		
		return 	baseUrlMaster + url;
	}
	
	public static void checkMaintenance(CallbackInterface _callback) {
		
		if (_callback != null) {
			checkMaintenanceCallback = _callback;
			String urlCheckMaintenance = getUrlCheckMaintenance();
			if (TextUtils.isEmpty(urlCheckMaintenance)) {
				Log.e(TAG, "getNoticeList() : urlCheckMaintenance");
				// With no URL it reports 0 and the init chain continues. With a URL, the callback
				// fires when neither maintenance nor update is flagged, or when the request fails.
				checkMaintenanceCallback.callback(0);
			} else {
				GemsServerApi api = new GemsServerApi(urlCheckMaintenance);
				// Billing defaults to google when the key is absent.
				String strBillingCode = GemsConfig.getString("billing");
				if(strBillingCode == null) strBillingCode = "google";
				api.addParameter("platform_billing", strBillingCode);
				api.addParameter("version_name", GemsManager.getInstance().getVersionName());
				api.addParameter("version", GemsManager.getInstance().getVersionCode());
				api.addParameter("os", "android");
				
				Log.d(TAG, "checkMaintenance url : " + urlCheckMaintenance);
				Log.d(TAG, "checkMaintenance parameters : " + api.getParameterString());
				api.setOnCompleteHandler(new GemsServerApi.OnCompleteHandler() {
					@Override
					public void onComplete(GemsServerApi api, JSONObject responseJSON) {
						if(api.getResult() && responseJSON != null) {
							Log.d(TAG, "checkMaintenance() : success");
							int maintenance = responseJSON.optInt("maintenance");
							Log.d(TAG, "maintenance : " + maintenance);
							// A non-zero maintenance flag opens the maintenance dialog and a
							// non-zero update flag opens the update link; neither path calls the
							// callback, so init stops there.
							if(maintenance != 0) {
								String msg = responseJSON.optString("msg");
								Log.d(TAG, "message : " + msg);
								GemsManager.getInstance().openMaintenanceDialog(msg);
							}else {
								int needToUpdate = responseJSON.optInt("update");
								Log.d(TAG, "needToUpdate : " + needToUpdate);
								if(needToUpdate != 0) {
									GemsManager.getInstance().openUpdateUri();
								}else {
									checkMaintenanceCallback.callback(GET_NOTICE_LIST_FINISH);
								}									
							}
						} else {
							checkMaintenanceCallback.callback(GET_NOTICE_LIST_FINISH);
						}
					}
				});
				api.execute();
			}
		}
	}
	
	/**
	 * Same join as getUrlCheckMaintenance, using the url.noticeList path.
	 */
	public static String getUrlNoticeList() {
		String urlNoticeList = getProperty("url.noticeList");
		if (TextUtils.isEmpty(baseUrlMaster) || TextUtils.isEmpty(urlNoticeList)) return null;
		
		return 	baseUrlMaster + urlNoticeList;
	}
	
	/**
	 * Sends the language from getLocalLanguage and the billing key; after any response the
	 * callback gets GET_NOTICE_LIST_FINISH, and with no URL it gets 0, which has the same value.
	 */
	public static void getNoticeList(CallbackInterface _callback) {
		if (_callback != null) {
			getNoticeListCallback = _callback;
			String urlGetNoticeList = getUrlNoticeList();
			if (TextUtils.isEmpty(urlGetNoticeList)) {
				Log.e(TAG, "getNoticeList() : urlGetNoticeList");
				getNoticeListCallback.callback(0);
			} else {
				GemsServerApi api = new GemsServerApi(urlGetNoticeList);
				api.addParameter("lang", GemsConfig.getLocalLanguage(GemsManager.getInstance().getCurrentActivity()));
				api.addParameter("billing", GemsConfig.getString("billing"));
				api.setOnCompleteHandler(new GemsServerApi.OnCompleteHandler() {
					
					@Override
					public void onComplete(GemsServerApi api, JSONObject responseJSON) {
						
						if (api.getResult() && responseJSON != null) {
							try {
								JSONArray eventArray;
								// getJSONArray throws when the key is missing, so a response
								// without event also skips notice parsing; a parsed event list is
								// kept even if notice then fails.
								eventArray = responseJSON.getJSONArray("event");
								if (eventArray.length() > 0) {
									eventList = new ArrayList<Notice>();
									
									for (int i = 0; i < eventArray.length(); i++) {
										Notice item = new Notice(eventArray.getJSONObject(i));
										eventList.add(item);
									}
								}
								JSONArray noticeArray;
								noticeArray = responseJSON.getJSONArray("notice");
								if (noticeArray.length() > 0) {
									noticeList = new ArrayList<Notice>();
									
									for (int i = 0; i < noticeArray.length(); i++) {
										Notice item = new Notice(noticeArray.getJSONObject(i));
										noticeList.add(item);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						getNoticeListCallback.callback(GET_NOTICE_LIST_FINISH);
					}
				});
				api.execute();
			}
		}
	}
	
	public static ArrayList<Notice> getEventList() {
		return eventList;
	}
	
	public static ArrayList<Notice> getNoticeList() {
		return noticeList;
	}
	
	/**
	 * Same join as getUrlCheckMaintenance, using the url.version path.
	 */
	public static String getUrlVersion() {
		String urlVersion = getProperty("url.version");
		if (TextUtils.isEmpty(baseUrlMaster) || TextUtils.isEmpty(urlVersion)) return null;
		
		return 	baseUrlMaster + urlVersion;
	}
	
	/**
	 * On a usable response the integer version (0 if absent) is handed to GemsManager; the
	 * callback gets GET_VERSION_FINISH, or 0 with no URL, which is the same value.
	 */
	public static void getVersion(CallbackInterface _callback) {
		if ( _callback != null ) {
			getVersionCallback = _callback;
			String urlGetVersion = getUrlVersion();
			if (TextUtils.isEmpty(urlGetVersion)) {
				Log.e(TAG, "getVersion() : urlVersion");
				getVersionCallback.callback(0);
			} else {
				GemsServerApi api = new GemsServerApi(urlGetVersion);
				api.setOnCompleteHandler(new GemsServerApi.OnCompleteHandler() {
					
					@Override
					public void onComplete(GemsServerApi api, JSONObject responseJSON) {
						if (api.getResult() && responseJSON != null) {
							int serverVersion = responseJSON.optInt("version");
							GemsManager.getInstance().setServerVersion(serverVersion);
							Log.d(TAG, "getVersion() : success");
							Log.d(TAG, "ServerVersion : " + serverVersion);
						}
						getVersionCallback.callback(GET_VERSION_FINISH);
					}
				});
				api.execute();
			}
		}
	}
	
	
	/**
	 * Progress hooks called by init: onGetServerStart, then either onGetServerFail or
	 * onGetServerSuccess, onGetVersionStart and onInitComplete, unless a maintenance or update
	 * flag halts the chain.
	 */
	public interface InitHandler {
		public void onGetServerStart();
		public void onGetServerSuccess();
		public void onGetVersionStart();
		public void onInitComplete();
		public void onGetServerFail(final int error);
	}
	
	public interface CallbackInterface {
		void callback(int code);
	}
	
	/**
	 * Pauses in milliseconds before the server and version requests; Thread.sleep blocks whichever
	 * thread runs init or the notice callback.
	 */
	public static long GET_SERVER_DELAY = 300;
	public static long GET_VERSION_DELAY = 300;
	/**
	 * Only getServer's code decides between continuing and onGetServerFail; the codes from
	 * checkMaintenance, getNoticeList and getVersion are ignored and the chain moves on.
	 */
	public static void init(final InitHandler initHandler) {
		
		if (initHandler == null) {
			Log.e(TAG, "initHandler is not defined.");
		}
		else {
			//getServer
			initHandler.onGetServerStart();
			
			try {
				Thread.sleep(GET_SERVER_DELAY);
			} catch (InterruptedException e1) {}
			
			getServer(new CallbackInterface() {
				
				@Override
				public void callback(int code) {
					if (code == GemsConfig.GET_SERVER_SUCCESS) {
						initHandler.onGetServerSuccess();
						checkMaintenance(new CallbackInterface() {
							
							@Override
							public void callback(int code) {
								getNoticeList(new CallbackInterface() {
									
									@Override
									public void callback(int code) {
										//getVersion
										initHandler.onGetVersionStart();
										
										try {
											Thread.sleep(GET_VERSION_DELAY);
										} catch (InterruptedException e1) {}
										
										getVersion(new CallbackInterface() {
											
											@Override
											public void callback(int code) {
												initHandler.onInitComplete();
											}
										});
									}
								});
							}
						});
					}
					else {
						initHandler.onGetServerFail(code);
					}
				}
			});
		}
	}
	
	
	/**
	 * One event or notice entry from the list response; missing keys become 0 or an empty string
	 * through optInt and optString.
	 */
	public static class Notice {

		public int sn;
		public String lang;
		public String billing;
		public String noticeType;
		public int priority;
		public String url;
		public String link;
		
		public Notice (JSONObject jsonObject) {
			sn = jsonObject.optInt("sn");
			lang = jsonObject.optString("lang");
			billing = jsonObject.optString("billing");
			noticeType = jsonObject.optString("notice_type");
			priority = jsonObject.optInt("priority");
			url = jsonObject.optString("url");
			link = jsonObject.optString("link");
			
			// A non-empty link gets the platform interface's event query string appended when an
			// interface is available.
			if(!TextUtils.isEmpty(link)) {
				PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
				if ( kPlatformInterface != null ) {
					link += kPlatformInterface.getEventLinkQueryString();
				}
			}
		}
	}

}
