package com.zensara.sdk.webview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import co.id.vikingwars.R;

/**
 * Full-size container that hosts a single WebView, which callers reach through getWebView.
 */
public final class PaymentWebLayout extends RelativeLayout {

	private WebView webView;

	public PaymentWebLayout(Context context) {
		super(context);

		webView = new WebView(context);
		// The WebView takes its id from R.attr.login_text, so lookups by that id resolve to this
		// view.
		webView.setId(R.attr.login_text);
		webView.setScrollContainer(false);

		LayoutParams webViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		webView.setLayoutParams(webViewParams);

		addView(webView);
	}

	public WebView getWebView() {
		return webView;
	}

}
