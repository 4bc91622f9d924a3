/*
 * Screen shown before the game. It loads the event and notice lists from config and displays each
 * item's url in a WebView one at a time, events first, then notices, and afterwards launches the
 * Gems activity and finishes. Events the user marks to hide today are collected in listNotToShow,
 * which is restored from and saved to a preference key named for today's date; those events are
 * skipped. Tapping the page opens the current item's link through an ACTION_VIEW intent, and the
 * close button advances to the next item. When nothing is left to show, onCreate starts the game
 * without building any UI. Each lifecycle callback is also forwarded to the platform interface
 * when one is set.
 */
package com.telrevel.vikingwars.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsConfig.Notice;
import com.telrevel.vikingwars.utils.GemsResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityEvent extends Activity implements View.OnClickListener {

	public static final String TAG = ActivityEvent.class.getSimpleName();

	private WebView webView;
	private CheckBox cbxDoNotShowAgainToday;
	private Button btnClose;
	
	/**
	 * today is the local date formatted as yyyyMMdd, and prefKey is event_closed_ followed by that
	 * string, so each day has its own hidden list.
	 */
	private String today;
	private String prefKey;
	private String lastAccess;
	
	/**
	 * Event urls hidden for today. Only startGame writes this list back to prefKey.
	 */
	private ArrayList<String> listNotToShow = new ArrayList<String>();
	private ArrayList<Notice> eventList = new ArrayList<Notice>();
	private ArrayList<Notice> noticeList = new ArrayList<Notice>();
	
	/**
	 * -1 means nothing has been shown yet, because the setNext methods increment before reading.
	 */
	private int currentEventIndex = -1;
	private int currentNoticeIndex = -1;
	
	/**
	 * True while walking through events; it switches to notices once and never switches back.
	 */
	private boolean isEvent = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
		GemsManager.getInstance().setCurrentActivity(this);
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onCreate_(this, savedInstanceState);
		}
		
		// Both lists are prepared before any layout is set, so when both are empty the activity
		// finishes without ever showing a screen.
		boolean hasEvent = prepareEventList();
		boolean hasNotice = prepareNoticeList();
		
		if(!hasEvent && !hasNotice) {
			// startGame finishes the activity, and the return stops initUI from running on a
			// finishing activity.
			startGame();
			return;
		}
		
		initUI();
		showNext();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onDestroy_(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onStart_(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onStop_(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onResume_(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onPause_(this);
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		PlatformInterface kPlatformInterface = GemsManager.getInstance().getPlatformInterface();
		if(kPlatformInterface != null) {
			kPlatformInterface.onRestart_(this);
		}
	}
	
	private void setDefaultLayout() {
		setContentView(GemsResource.getLayoutId("activity_splash_vikingwars"));
		
		TextView tvVersionName = (TextView)findViewById(GemsResource.getId("versionName"));
		if (tvVersionName != null) {
			tvVersionName.setText(GemsConfig.getString("version.name"));
		}
		TextView tvRevision = (TextView)findViewById(GemsResource.getId("tvRevision"));
		if (tvRevision != null) {
			tvRevision.setText(" (rev." + GemsConfig.getString("version.rev") + ")");
		}
	}
	
	public boolean prepareEventList() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// SimpleDateFormat uses the device time zone, so a new day begins at local midnight.
		today = df.format(date);
		prefKey = "event_closed_" + today;
		Log.d(TAG, "prefKey : " + prefKey);
		lastAccess = GemsConfig.getPrefString(this, "event_last_access");
		// Old day keys are only cleaned up when a last access date already exists; the first run
		// just writes event_last_access.
		if (lastAccess != null) {
			if (lastAccess.equals(today)==false) {
				// remove key for date
				GemsConfig.removePref(this, "event_closed_" + lastAccess);
				GemsConfig.setPrefString(this, "event_last_access", today);
			}
		} else {
			GemsConfig.setPrefString(this, "event_last_access", today);
		}
		
		// The stored value is a JSON array of url strings, written by startGame.
		String jsonStringListNotToShow = GemsConfig.getPrefString(this, prefKey);
		if (jsonStringListNotToShow != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonStringListNotToShow);
				for (int i = 0; i < jsonArray.length(); i++) {
					listNotToShow.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "load listNotToShow : " + listNotToShow.toString());
		eventList = GemsConfig.getEventList();
		// Counts the events hidden today: if every event is hidden this returns false.
		int hidden = 0;
		for (int i = 0; i < eventList.size(); i++) {
			if (listNotToShow.contains(eventList.get(i).url)) hidden++;
		}
		// Example: with three events of which two are hidden, this returns true; with all three
		// hidden it returns false, so the screen goes on to notices or straight to the game.
		return (eventList!=null && eventList.isEmpty()==false && eventList.size()!=hidden) ? true : false;
	}
	
	/**
	 * True when config has at least one notice; notices cannot be hidden per day.
	 */
	public boolean prepareNoticeList() {
		noticeList = GemsConfig.getNoticeList();
		return (noticeList!=null && noticeList.isEmpty()==false) ? true : false;
	}
	
	/**
	 * Saves listNotToShow under today's key, replacing any earlier value (an empty list is stored
	 * as []), then launches the game and closes this screen.
	 */
	public void startGame() {
		Log.d(TAG, "listNotToShow: " + listNotToShow.toString());
		JSONArray jsonArray = new JSONArray();
		for (int i=0;i<listNotToShow.size();i++) {
			jsonArray.put(listNotToShow.get(i));
		}
		GemsConfig.setPrefString(this, prefKey, jsonArray.toString());
		startActivity(new Intent(this, Gems.class));
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * Advances currentEventIndex past hidden events by recursing. Once the index passes the end it
	 * returns false and stays at eventList.size(). Example: with urls [a,b,c] and b hidden,
	 * successive calls land on 0, then 2, then return false.
	 */
	public boolean setNextEvent() {
		currentEventIndex++;
		if (currentEventIndex > eventList.size()-1) {
			return false;
		}
		Notice item = eventList.get(currentEventIndex);
		if(listNotToShow.size()>0 && listNotToShow.contains(item.url)) {
			return setNextEvent();	
		}
		return true;
	}
	
	/**
	 * Unlike events, notices are never skipped; this returns false once the index passes the last
	 * notice.
	 */
	public boolean setNextNotice() {
		currentNoticeIndex++;
		return currentNoticeIndex <= noticeList.size()-1 ? true : false;
	}
	
	public void initUI() {
		setContentView(GemsResource.getLayoutId(this, "activity_event"));
		webView = (WebView)findViewById(GemsResource.getId(this, "webview"));
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Returning true consumes long presses, so the WebView starts no text selection or context
		// menu.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setLongClickable(false);
		
		// A tap (not a drag) on the page opens the current item's link
		webView.setOnTouchListener(new View.OnTouchListener() {
			private float startX;
			private float startY;
			// Measured in pixels; an up event under 10 px from the down point counts as a tap.
			// Example: down at (100,100) and up at (106,108) is distance 10, which is not under
			// the limit, so it is no tap.
			private static final double MIN_DISTANCE = 10.0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float endX = event.getX();
					float endY = event.getY();
					double distance = Math.sqrt(Math.abs(endX-startX)*Math.abs(endX-startX) + Math.abs(endY-startY)*Math.abs(endY-startY));
					if(distance < MIN_DISTANCE) {
						// When a link opens, returning true consumes the up event so the WebView
						// does not also treat it as a page click; otherwise false passes the event
						// through.
						return openCurrentLink();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		cbxDoNotShowAgainToday = (CheckBox)findViewById(GemsResource.getId(this, "cbx_do_not_show_again_today"));
		btnClose = (Button)findViewById(GemsResource.getId(this, "btn_close"));
		btnClose.setOnClickListener(this);
	}
	
	public void showNext() {
		String url = null;
		if (isEvent) {
			if (setNextEvent() == false) {
				// With no notices at all, the game starts right after the last event.
				if(noticeList.size()==0) {
					startGame();
					return;
				}
				// Switching to notice mode hides the checkbox, centres the close button and
				// relabels it with button_okay. This happens once, because isEvent then stays
				// false.
				isEvent = false;
				cbxDoNotShowAgainToday.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				btnClose.setLayoutParams(lp);
				btnClose.setText(GemsResource.getStringId(this, "button_okay"));
				// Recurses in notice mode to load the first notice.
				showNext();
				return;
			}
			if (eventList != null && currentEventIndex < eventList.size() && eventList.get(currentEventIndex) != null) {
				url = eventList.get(currentEventIndex).url;
			}
		}
		else {
			if (setNextNotice() == false) {
				startGame();
				return;
			}
			if (noticeList != null && currentNoticeIndex < noticeList.size() && noticeList.get(currentNoticeIndex) != null) {
				url = noticeList.get(currentNoticeIndex).url;
			}			
		}
		
		if (url != null) {
			webView.loadUrl(url);
		}
		else {
			// An item without a url is skipped by recursing; the recursion ends when the setNext
			// methods return false.
			showNext();
		}
	}
		
	/**
	 * Returns false when the current item has no link, so the touch falls through to the WebView.
	 */
	public boolean openCurrentLink() {
		String link = null;
		if (isEvent) {
			if (eventList != null && currentEventIndex < eventList.size() && eventList.get(currentEventIndex) != null) {
				link = eventList.get(currentEventIndex).link;
			}			
		}
		else {
			if (noticeList != null && currentNoticeIndex < noticeList.size() && noticeList.get(currentNoticeIndex) != null) {
				link = noticeList.get(currentNoticeIndex).link;
			}
		}
		boolean result;
		if(TextUtils.isEmpty(link)) {
			result = false;
		}
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
			result = true;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		// Hiding applies only in event mode and only to the event being closed; the checkbox is
		// cleared so the next event starts unchecked.
		if (isEvent && cbxDoNotShowAgainToday.isChecked()) {
			String url = eventList.get(currentEventIndex).url;
			Log.d(TAG, "do not show again : " + url);
			listNotToShow.add(url);
			cbxDoNotShowAgainToday.setChecked(false);
		}
		showNext();
	}
}
