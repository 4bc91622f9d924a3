/*
 * Shows one web page full screen, taking its address from a static field that setUrl must fill
 * before the activity starts. onCreate removes the title bar, inflates a layout looked up by name,
 * and then configures and loads the view. An inner WebViewClient keeps http and https links inside
 * the view, sends every other scheme to the system as a view intent, and shows a loading dialog
 * whenever a page starts.
 */
package com.telrevel.vikingwars.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityWebViewFullScreen extends Activity
{	
    /**
     * Shared by all instances and read only in onCreate, so a later setUrl affects only the next
     * launch, and the value stays until it is replaced.
     */
    private static String m_url;
    
    public static void setUrl(String url)
    {
    	m_url = url;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout id is resolved from its name at runtime instead of through generated R
        // constants.
        setContentView(getResources().getIdentifier("activity_webview_fullscreen", "layout", getPackageName()));        
        
        ShowWebViewController();
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void ShowWebViewController()
    {
    	String strUrl = ActivityWebViewFullScreen.m_url;

    	
    	// A null address, or one shorter than five characters such as "abc", closes the activity
    	// without loading anything. finish() does not stop this method, so the return is needed.
    	if (strUrl == null || strUrl.length() < 5)
    	{
    		finish();
    		return;
    	}
    	
    	WebView kWebView;	
    	
    	kWebView = (WebView) findViewById(this.getResources().getIdentifier("webView1", "id", this.getPackageName()));
    	kWebView.setVerticalScrollbarOverlay(true);
    	kWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
    	kWebView.getSettings().setBuiltInZoomControls(false);
    	kWebView.setWebViewClient(new WebViewClientClass(this)); 
    	
    	// The platform layer gets the view and this activity before loadUrl, so anything it adds
    	// is in place for the first page.
    	PlatformInterface kPlatform = GemsManager.getInstance().getPlatformInterface();
    	if (kPlatform != null)
    	{
    		kPlatform.onWebViewFullScreenAddJavaScript(kWebView, this);
    	}
    	
    	kWebView.loadUrl(strUrl);
    }
    
    private class WebViewClientClass extends WebViewClient
    {
    	public ProgressDialog progressDialog;
    	Context context;
    	
    	WebViewClientClass(Context pcontext)
    	{
    		context = pcontext;
    	}
    	
    	
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    		// Web links stay in this view, other schemes go to an external handler
    		if (url.startsWith("http"))
    		{
        		view.loadUrl(url);
    		}
    		else
    		{ 
    			Uri uri = Uri.parse(url);
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			try {
    				ActivityWebViewFullScreen.this.startActivity(intent);	
    			} catch (ActivityNotFoundException e) {
    				// No installed app handles the scheme; the page stays as it is.
    				e.printStackTrace();
    			}
    		}
    		
    		// True tells the WebView that this code handled the navigation, both for an http link
    		// it reloaded itself and for a scheme it handed to another app.
    		return true;
        }
     
    	@Override
    	public void onPageFinished(WebView view, String url)
    	{
    		progressDialog.dismiss();
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon)
    	{
    		// A redirect starts another page before the first one finishes.
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    		}
    		// The dialog is indeterminate, has an empty title, and is dismissed in onPageFinished.
    		progressDialog = ProgressDialog.show(context, "", "Loading...", true);
    	}
    	
    	@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    	{
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    	

    	
    }
   
}
