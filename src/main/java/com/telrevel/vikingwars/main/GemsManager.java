/*
 * Holds app-wide version, dialog and lifecycle state behind a lazily created shared instance.
 * setCurrentActivity records the activity, and while none was held it also reads the package name,
 * version code and name, and the revision property. needUpdate compares that version code with the
 * value given to setServerVersion, and openUpdateUri triggers the update flow. The update and
 * maintenance dialogs are shown on the current activity, and a dialog still on screen is not
 * opened again. onGemsStop and onGemsDestroy flip the resume flag, and onGemsDestroy also drops
 * the dialog references. Methods that touch the activity need setCurrentActivity to have run
 * first.
 */
package com.telrevel.vikingwars.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telrevel.vikingwars.utils.GemsConfig;

public class GemsManager {

	private static final String TAG = "Gems";

	/**
	 * This is the shared instance; getInstance creates it on first use and returns it on every
	 * later call.
	 */
	private static GemsManager ms_kData = null;

	/**
	 * onGemsStop sets this flag, onGemsDestroy clears it, and resumeToGems reads it.
	 */
	private boolean m_bResumeToGems = false;
	
	/**
	 * Replaced on every setCurrentActivity call. _init runs only when this is still null, so a
	 * first call with a null activity defers version loading to the next call.
	 */
	private Activity m_kActivity = null;
	
	// Current package name for android market  
	private String m_strPackageName = "com.telrevel.vikingwars.forkakao";
	
	// Version for app update.
	private int m_iServerVersion = 0;

	// local version code
	private int m_iVersionCode = 0;

	// local version name
	private String m_strVersionName = "1.0";

	// local svn rev. string
	private String m_strSvnRevision = "1";

	// alert dialog
	private AlertDialog m_kAlertDlg = null;

    private AlertDialog m_kMaintenanceDlg = null;
	
	// flag for notice refresh
	private boolean m_bNeedRefresh = false;
	
	// data for notice
	private int m_iNoticeCurrentVersion = 0;
	
	/**
	 * Stays null until setPlatformInterface is called; meanwhile the update button does nothing
	 * and getPhoneNumber returns "".
	 */
	private PlatformInterface m_kPlatformInterface = null;
	
	private boolean m_bUseTStore = false;
	
	public static GemsManager getInstance() {
		if (ms_kData == null) {
			ms_kData = new GemsManager();
		}
		return ms_kData;
	}
	
	// set for version data.
	private void _init() {
		// With no activity, the defaults "1.0", version code 0 and revision "1" remain.
		if (m_kActivity != null) {
			m_strPackageName = m_kActivity.getPackageName();
			PackageInfo pInfo;
			try {
				pInfo = m_kActivity.getPackageManager().getPackageInfo(m_strPackageName, 0);
				m_iVersionCode = pInfo.versionCode;
				m_strVersionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			// The revision is read from the "version.rev" config key and defaults to "1".
			m_strSvnRevision = GemsConfig.getProperty("version.rev", "1");
			Log.d(TAG, "init: " + m_strVersionName + "(" + m_iVersionCode + ") rev." + m_strSvnRevision);
		}
	}
	
	public String getPackageName() {
		return m_strPackageName;
	}
	
	public void setServerVersion(int _iVersion) {
		m_iServerVersion = _iVersion;
	}
	
	public int getVersionCode() {
		return m_iVersionCode;
	}
	
	public String getVersionName() {
		return m_strVersionName;
	}
	
	public String getSvnRevision() {
		return m_strSvnRevision;
	}
	
	public void setNeedRefresh(boolean _bNeedRefresh) {
		m_bNeedRefresh = _bNeedRefresh;
	}
	
	public boolean isNeedRefresh() {
		return m_bNeedRefresh;
	}
	
	
	// check the version.
	public boolean needUpdate() {
		// An update is needed only when both versions are known and the client is older, e.g.
		// server 12 and client 10 give true. Server 12 and client 12 give false, and a server
		// value of 0 or client value of 0 also gives false.
		Log.d(TAG, "checking client version - server: " + m_iServerVersion + ", client: " + m_iVersionCode);
		/*
		 * if server version is 0, then skip check version.
		 */
		return (m_iServerVersion != 0
		       && m_iVersionCode != 0
		       && m_iVersionCode < m_iServerVersion);
	}

	public void openUpdateUri() {

		// check dialog exist or not.
		if (m_kAlertDlg == null || m_kAlertDlg.isShowing() == false) {
			// A new dialog is built only when none exists or the last one is no longer showing, so
			// repeated calls while it is on screen do nothing. The message and button texts are
			// looked up by resource name at runtime.
			m_kAlertDlg = new AlertDialog.Builder(m_kActivity)
				.setMessage(m_kActivity.getResources().getIdentifier("dialog_text_invalid_version", "string", m_kActivity.getPackageName()))
				.setPositiveButton(m_kActivity.getResources().getIdentifier("button_okay", "string", m_kActivity.getPackageName()),
								   new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog, int which) {
										   // Without a platform interface, pressing the button
										   // only closes the dialog.
										   if (m_kPlatformInterface != null) {
											   m_kPlatformInterface.openUpdateUri(m_kActivity, m_strPackageName);
										   }
									   }
								   })
				.show();
		}
	}

	public void openMaintenanceDialog(String _msg) {
		// Uses the same show-once guard as openUpdateUri, with a caller-supplied message text.
		if (m_kMaintenanceDlg == null || m_kMaintenanceDlg.isShowing() == false) {
			m_kMaintenanceDlg = new AlertDialog.Builder(m_kActivity)
					.setMessage(_msg)
					.setPositiveButton(m_kActivity.getResources().getIdentifier("button_okay", "string", m_kActivity.getPackageName()),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Confirming the maintenance notice finishes the current
									// activity.
									m_kActivity.finish();
								}
							}
					)
					.show();
		}
	}

	public boolean resumeToGems() {
		return m_bResumeToGems;
	}

	public void onGemsStop() {
		m_bResumeToGems = true;
	}

	public void onGemsDestroy() {
		m_bResumeToGems = false;
		// Dropping the dialog references lets the next openUpdateUri or maintenance dialog build
		// one bound to the new activity.
		m_kAlertDlg = null;
		m_kMaintenanceDlg = null;
	}
	
	/**
	 * Only the call that finds no activity yet runs _init, so version data is read once per
	 * instance.
	 */
	public void setCurrentActivity(Activity _activity) {
		if (m_kActivity == null) {
			m_kActivity = _activity;
			_init();
		} else {
			m_kActivity = _activity;
		}
	}
	
	public Activity getCurrentActivity() {
		return m_kActivity;
	}
	
	public PlatformInterface getPlatformInterface() {
		return m_kPlatformInterface;
	}

	public void setPlatformInterface(PlatformInterface _kPlatInterface) {
		m_kPlatformInterface = _kPlatInterface;
	}

	public boolean getUseTStore() {
		return m_bUseTStore;
	}
	
	public void setUseTStore(boolean _bUseTStore) {
		m_bUseTStore = _bUseTStore;
	}

	public String getDeviceId() {
    	String imei = null;
    	try {
    	    TelephonyManager tm = (TelephonyManager) m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
    	    // Any exception from the telephony lookup is caught and logged, leaving imei null for
    	    // the fallback below.
    	    imei = tm.getDeviceId();
    	} catch(Exception e) {
    		Log.d(TAG, "getDeviceID failed");
    	}
    	
    	if (imei == null) {
    		// When the telephony id is unavailable, the Settings.Secure ANDROID_ID of the app
    		// context is used instead.
    		imei = Settings.Secure.getString(m_kActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
    	}
        Log.d(TAG, "getDeviceID : "+imei);
    	
    	return imei;
    }
	
	public String getPhoneNumber() {
    	
		String strPhoneNumber = "";
		
		PlatformInterface platform = getInstance().getPlatformInterface();
		Activity currActivity = getInstance().getCurrentActivity();
		
		// Both the platform interface and an activity are required; if either is missing, the ""
		// default is returned.
		if (platform != null && currActivity != null) {
			strPhoneNumber = platform.getPhoneNumber(currActivity);
		}
    	
        return strPhoneNumber;
    }
	
}
