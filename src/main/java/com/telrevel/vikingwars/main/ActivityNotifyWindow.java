/*
 * Shows a notice web page inside a dialog-style layout and moves on to the Gems activity when the
 * close button is tapped. onCreate sets the current activity, loads the page, wires the button and
 * then tells the platform interface the notice is open; onResume and onPause forward to the
 * platform interface when one is set.
 */
package com.telrevel.vikingwars.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityNotifyWindow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GemsManager.getInstance().setCurrentActivity(this);
		
		setContentView(GemsResource.getLayoutId("dialog_notice"));
		
		ShowWebViewController();
		InterFaceController();
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onOpenNoticeActivity(this);
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onResumeActivity(getApplicationContext());
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onPauseActivity();
    	}
	}
	
	private void ShowWebViewController() {
		// The URL is built as master base URL + the notice path from config + the device's
		// language, so each locale gets its own notice page.
		final String WebViewURL = GemsConfig.getBaseUrlMaster() + GemsConfig.getProperty("url.notice") + GemsConfig.getLocalLanguage(this);
		
		WebView kWebView = (WebView) findViewById(GemsResource.getId("webView"));		
        kWebView.setVerticalScrollbarOverlay(true);        
        kWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        kWebView.getSettings().setJavaScriptEnabled(true);    
        
        // The client loads every link inside this WebView and returns true, so taps never open an
        // external browser.
        kWebView.setWebViewClient(new WebViewClientClass());
		kWebView.loadUrl(WebViewURL);
	}
	private void InterFaceController() {
		ImageButton btnClose = (ImageButton)findViewById(GemsResource.getId("btnClose"));
		final CheckBox cbDoNotShowAgain = (CheckBox)findViewById(GemsResource.getId("doNotShowAgain"));
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( cbDoNotShowAgain.isChecked() == true ) {
				}
				moveToMainActivity();
			}
			
		});
	}
	
	private void moveToMainActivity() {
		// Goes to the Gems activity and finishes this one, so back does not return to the notice.
		Intent intent = new Intent(this, Gems.class);
		
		startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		finish();
	}
	
	private class WebViewClientClass extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
    	}    
	}
 
}
