package com.telrevel.vikingwars.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telrevel.vikingwars.main.ActivityWebViewFullScreen;
import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;

/**
 * A web page shown over the current activity: in a dialog with its title and an OK button (the
 * LINE terms also get Cancel), or, for the full-screen type, in ActivityWebViewFullScreen.
 */
public class GemsWebView {

	/**
	 * Only fullscreen leaves the dialog; line_terms is the one kind that adds a Cancel button.
	 */
	public enum eWebViewType {
		normal, fullscreen, line_terms
	}

	public interface OnClickButton {
		void onClick();
	}

	private final Activity m_activity;
	private final String m_strUrl;
	private final int m_iTitleResId;
	private boolean m_bProgress = false;
	private eWebViewType m_eType = eWebViewType.normal;
	private OnClickButton m_onClickOK = null;
	private OnClickButton m_onClickCancel = null;

	public GemsWebView(Activity _activity, String _strUrl) {
		this(_activity, _strUrl, 0);
	}

	public GemsWebView(Activity _activity, String _strUrl, int _iTitleResId) {
		m_activity = _activity;
		m_strUrl = _strUrl;
		m_iTitleResId = _iTitleResId;
	}

	/** Shows a progress bar until the page has loaded. */
	public GemsWebView setProgress(boolean _bProgress) {
		m_bProgress = _bProgress;
		return this;
	}

	public GemsWebView setWebViewType(eWebViewType _eType) {
		m_eType = _eType;
		return this;
	}

	public GemsWebView setOnClickOKButton(OnClickButton _listener) {
		m_onClickOK = _listener;
		return this;
	}

	public GemsWebView setOnClickCancelButton(OnClickButton _listener) {
		m_onClickCancel = _listener;
		return this;
	}

	/** Nothing is shown for an address too short to be a page, as ActivityWebViewFullScreen does. */
	public void show() {
		if (m_strUrl == null || m_strUrl.length() < 5) {
			return;
		}
		if (m_eType == eWebViewType.fullscreen) {
			// The address goes through a static setter, not the intent, so it must be set before
			// the activity starts.
			ActivityWebViewFullScreen.setUrl(m_strUrl);
			m_activity.startActivity(new Intent(m_activity, ActivityWebViewFullScreen.class));
			return;
		}

		final Dialog dialog = new Dialog(m_activity);
		// Without a title the title bar is removed; requestWindowFeature only works before
		// setContentView, which comes below.
		if (m_iTitleResId != 0) {
			dialog.setTitle(m_iTitleResId);
		} else {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		LinearLayout layout = new LinearLayout(m_activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		final ProgressBar progress = new ProgressBar(m_activity);
		progress.setVisibility(m_bProgress ? View.VISIBLE : View.GONE);
		layout.addView(progress);

		WebView webView = new WebView(m_activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// web links stay in the page, other schemes go to the app that handles them
				if (url.startsWith("http")) {
					// startsWith("http") covers https too; such links load in this web view.
					view.loadUrl(url);
				} else {
					m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// True in both branches, so the WebView never loads an address on its own.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown again for every page that links lead to, since links stay in this view.
				progress.setVisibility(m_bProgress ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
		if (platform != null) {
			// Runs before loadUrl below, so whatever it adds to the web view is in place for the
			// first page.
			platform.onWebViewAddJavaScript(webView, m_activity, dialog);
		}
		// Height 0 with weight 1 gives the web view all the height the progress bar and buttons
		// leave.
		layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(m_activity);
		addButton(buttons, dialog, "button_okay", m_onClickOK);
		if (m_eType == eWebViewType.line_terms) {
			addButton(buttons, dialog, "button_cancel", m_onClickCancel);
		}
		layout.addView(buttons);

		dialog.setContentView(layout);
		// Makes the dialog fill the screen instead of taking the window's default size.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(m_strUrl);
		dialog.show();
	}

	private void addButton(LinearLayout _buttons, final Dialog _dialog, String _strTextName, final OnClickButton _listener) {
		Button button = new Button(m_activity);
		// The text is looked up by name, so the strings button_okay and button_cancel must exist
		// in this package.
		button.setText(GemsResource.getStringId(m_activity, _strTextName));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, whether or not a listener was set.
				_dialog.dismiss();
				if (_listener != null) {
					_listener.onClick();
				}
			}
		});
		// Width 0 with weight 1 shares the row equally: one button takes all of it, two take half
		// each.
		_buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
	}
}
