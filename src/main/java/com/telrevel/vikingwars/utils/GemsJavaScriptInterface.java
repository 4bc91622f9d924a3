/*
 * Exposes methods to JavaScript in a web view shown inside a dialog: pages can pass a message to
 * the platform interface, flag user data for refresh in GemsManager, close the dialog, or show a
 * short centred toast.
 */
package com.telrevel.vikingwars.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;

public class GemsJavaScriptInterface 
{
	
	private Activity m_activity = null;
	private Dialog m_dialog = null;
	
	
	public GemsJavaScriptInterface(Activity _activity, Dialog _dialog) {
		m_activity = _activity;
		m_dialog 	=_dialog;
	}
	
	/**
	 * Does nothing when GemsManager has no platform interface.
	 */
	@JavascriptInterface public void sendKakaoMsg(final String _kakao_id, final String _message)
	{
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if ( kPlatformInterface != null ) {
			kPlatformInterface.sendPlatformMessage(_kakao_id, _message);
		} 
	}
	
	@JavascriptInterface public void refreshUserData() {
		Log.d("webview", "refreshUserData");
		GemsManager.getInstance().setNeedRefresh(true);
	}
	
	
	/**
	 * Does nothing when constructed without a dialog.
	 */
	@JavascriptInterface public void finishWebView() {
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
	}
	
	/**
	 * JavaScript interface calls arrive off the main thread, so the toast is posted to the
	 * activity's UI thread.
	 */
	@JavascriptInterface public void toast(final String message) {
		if (m_activity != null) {
			m_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast toast = Toast.makeText(m_activity, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
}
