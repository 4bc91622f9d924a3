/*
 * Manages this device's push registration. A process-wide singleton first checks that config
 * enables push and that Play Services is available. It then registers or unregisters on a
 * background AsyncTask, but only when the stored registration id shows that a change is needed.
 * Each successful change saves the new id, or null, in preferences and then reports it to the
 * master server. The server call uses the update or the delete endpoint depending on whether the
 * id is empty. register and unregister return only whether Play Services could be used, not
 * whether the background work succeeded.
 */
package com.telrevel.vikingwars.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsServerApi;

import java.io.IOException;

import org.json.JSONObject;

public class GemsGCMHelper {
	public static final String TAG = GemsGCMHelper.class.getCanonicalName();

	public static final String PREF_KEY_REGID = "registration_id";
	
	// Error code
	public static final int SUCCESS = 0;
	/**
	 * -99 is also the fallback code in the server callback when the response is null or has no
	 * "error" field.
	 */
	public static final int ERROR_FAIL_TO_UPDATE_REGISTRATION_ID = -99;
	public static final int ERROR_FAIL_TO_DELETE_REGISTRATION_ID = -98;
	
	/**
	 * Recreated inside the background tasks if it is null.
	 */
	private GoogleCloudMessaging gcm;
	
	private static GemsGCMHelper instance = null;
	/**
	 * Returns the first instance ever built. Later calls ignore their activity argument, so the
	 * context and sender id always come from the first caller.
	 */
	public static GemsGCMHelper getInstance(Activity activity) {
		if(instance == null) {
			instance = new GemsGCMHelper(activity);
		}
		return instance;
	}
	
	/**
	 * Static, so the constructor's assignment replaces the context for every instance. It is the
	 * application's context, which outlives the activity that was passed.
	 */
	private static Context activity = null;
	/**
	 * The constructor replaces this with the platform interface's sender id when one is set;
	 * otherwise registration uses this initial value.
	 */
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Project id
	
	public GemsGCMHelper(Activity activity) {
		this.activity = activity.getApplicationContext();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			SENDER_ID = kPlatformInterface.getGCMSenderId();
		}
		this.gcm = GoogleCloudMessaging.getInstance(this.activity);
	}
	
	/**
	 * True only when config enables useGCM or useGooglePlay and Play Services reports SUCCESS. Any
	 * other result code, such as a missing or outdated install, is logged and returns false
	 * without prompting the user.
	 */
	public boolean checkPlayServices() {
		boolean isAvailable = false;
		if (GemsConfig.getBoolean("useGCM") || GemsConfig.getBoolean("useGooglePlay")) {
			final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if (resultCode != ConnectionResult.SUCCESS) {
				Log.i(TAG, "GooglePlayService is not available.");
			}
			else {
				isAvailable = true;
			}
		}
		else {
			Log.i(TAG, "useGCM or useGooglePlay is not available.");
		}
		return isAvailable;
    }
	
	/**
	 * Returns false only when Play Services is unusable. True does not mean registration happened:
	 * the request runs asynchronously and is skipped when an id is already stored.
	 */
	public boolean register() {
		Log.d(TAG, "register");
		boolean ret = true;
		if (checkPlayServices() == false) {
			ret = false;
		}
		else {
			// If it is not registered ever, register!!!
			if(TextUtils.isEmpty(this.getRegistrationId())) {
				this.registerInBackground();
			}
		}
		return ret;
	}
	
	/**
	 * Like register in reverse: the background unregister runs only when a non-empty id is stored.
	 */
	public boolean unregister() {
		Log.d(TAG, "unregister");
		boolean ret = true;
		if (checkPlayServices() == false) {
			ret = false;
		}
		else {
			// If it is registered, unregister!!!
			if(!TextUtils.isEmpty(this.getRegistrationId())) {
				this.unregisterInBackground();
			}
		}
		return ret;
	}

	/**
	 * gcm.register does blocking network I/O, so it runs on the AsyncTask worker thread. On
	 * success the id is saved and sent to the server from that same thread. On IOException nothing
	 * is stored, so a later register() call tries again.
	 */
	private void registerInBackground() {
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	            	if (gcm == null) {
		                gcm = GoogleCloudMessaging.getInstance(activity);
	            	}
	            	String regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	                setRegistrationId(regid);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	            // The outcome is only logged; callers are never told the result.
	            Log.d(TAG, msg);
	        }
	    }.execute(null, null, null);
	}

    private void unregisterInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                    }
                    gcm.unregister();
                    msg = "Device unregistered";
                    // Storing null makes updateRegistrationIdToServer see an empty id and call the
                    // delete endpoint.
                    setRegistrationId(null);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d(TAG, msg);
            }
        }.execute(null, null, null);
    }
	    
	/**
	 * The order matters: the id must be saved first, because updateRegistrationIdToServer reads it
	 * back from preferences rather than taking it as an argument.
	 */
	private void setRegistrationId(String regid) {
		GemsConfig.setPrefString(activity, PREF_KEY_REGID, regid);
		updateRegistrationIdToServer();
	}

	private String getRegistrationId() {
		return GemsConfig.getPrefString(activity, PREF_KEY_REGID);
	}
	
	/**
	 * True only when the key is absent. It depends on whether the key exists, whereas isRegistered
	 * depends on the stored value.
	 */
	public boolean notRegisteredEver() {
		return !GemsConfig.hasPref(activity, PREF_KEY_REGID);
	}
	
	public boolean isRegistered() {
		String regid = getRegistrationId();
		return (!TextUtils.isEmpty(regid));
	}
	
	/**
	 * Returns true when there is nothing to remove; otherwise returns the result of removePref.
	 */
	public boolean clearRegistrationHistory() {
		if (GemsConfig.hasPref(activity, PREF_KEY_REGID)) {
			return GemsConfig.removePref(activity, PREF_KEY_REGID);
		}
		return true;
	}
	
	/**
	 * Sends the session id, the local language as country_code, and the stored id, with a null id
	 * sent as an empty string.
	 */
	private void updateRegistrationIdToServer() {
		String sessionId = Gems.getInstance().getSessionId();
		String countryCode = GemsConfig.getLocalLanguage(activity);
		String regid = this.getRegistrationId();
		regid = (regid != null) ? regid : "";
		final String urlUpdate = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.gcm.update");
		final String urlDelete = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.gcm.delete");
		// An empty registration id means the device was unregistered
		String url = (TextUtils.isEmpty(regid)) ? urlDelete : urlUpdate;
		GemsServerApi request = new GemsServerApi(url);
		request.addParameter("session", sessionId);
		request.addParameter("country_code", countryCode);
		request.addParameter("regid", regid);
		
		request.setOnCompleteHandler(new GemsServerApi.OnCompleteHandler() {
			@Override
			public void onComplete(GemsServerApi api, JSONObject responseJSON) {
				// Example: a successful API result with {"error":0} logs success. A null response,
				// or one without "error", yields -99 and logs failure. A failure is only logged
				// and is not retried.
				int errorCode = -99;
				if (responseJSON != null) {
					errorCode = responseJSON.optInt("error", -99);
				}
				if (api.getResult() && (errorCode == SUCCESS)) {
					Log.d(TAG, "updated successfully. - " + errorCode);
				}
				else {
					Log.e(TAG, "fail to update registration id. - " + errorCode);
				}
			}
		});
		
		request.execute();
	}
}
