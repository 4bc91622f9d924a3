package com.telrevel.vikingwars.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The "vikingwars" bridge of the full-screen web view: the same as GemsJavaScriptInterface, but
 * the page closes its activity, as there is no dialog.
 */
public class JavaScriptInterface extends GemsJavaScriptInterface {

	private final Activity m_activity;

	public JavaScriptInterface(Activity _activity) {
		super(_activity, null);
		m_activity = _activity;
	}

	@Override
	@JavascriptInterface public void finishWebView() {
		// Ends the whole activity, since the base class was given no dialog (null).
		m_activity.finish();
	}
}
