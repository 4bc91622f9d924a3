/*
 * Static entry points for host apps: init and setEnableLog forward to the GCManager singleton, and
 * the start methods launch GemCoinActivity for result with request code 16. Each start method sets
 * the extras that GemCoinActivity.onCreate reads: ActionType (absent for buying, so it is read as
 * 0), SCREEN_ORIENTATION, show_status_bar and buyitemInfo. The context given to a start method
 * must be an Activity, since it is cast before startActivityForResult.
 */
package com.minolor.gemcoinsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.data.GCPayItemParcelable;

/**
 * 
 * 
 * 결제를 실행을 처리하는 Class 각 Activitiy 를 실행하는 쪽에서 이 클래스를 거쳐서 실행 결과를 받는다.
 */
public class GemCoinManager {
	public static void init(Context context, String svcCd, String shopKey){
		GCManager.getInstance().init( svcCd, shopKey);
	}
	
	
	public static void setEnableLog(boolean isShow){
		GCManager.getInstance().setEnableLog(isShow);
	}
	
	/**
	 * No ActionType or show_status_bar extra is put, so GemCoinActivity treats this as a purchase
	 * (0) without the status bar.
	 */
	public static void startBuyItem(Context context, GCPayItemParcelable payItem, int orientation) {
		final Intent intent = new Intent(context, GemCoinActivity.class);
		//서버 아이팀에 대한 주분정보를 토대로 버 액션을 처리
		intent.putExtra("buyitemInfo", payItem); 
		intent.putExtra("SCREEN_ORIENTATION", orientation);
		((Activity)context).startActivityForResult(intent, 16);
	}

	public static void startTopUp(Context context, int orientation, boolean showStatusBar, GCPayItemParcelable payItem) {
		final Intent intent = new Intent(context, GemCoinActivity.class);
		intent.putExtra("ActionType", 1);
		intent.putExtra("SCREEN_ORIENTATION", orientation);
		intent.putExtra("show_status_bar", showStatusBar);
		if(payItem != null){
			intent.putExtra("buyitemInfo", payItem); 	
		}
		((Activity)context).startActivityForResult(intent, 16);
	}

	public static void startLogin(Context context, int orientation, boolean showStatusBar) {
		final Intent intent = new Intent(context, GemCoinActivity.class);
		intent.putExtra("ActionType", 2);
		intent.putExtra("SCREEN_ORIENTATION", orientation);
		intent.putExtra("show_status_bar", showStatusBar);
		// Login needs no real item, so an item of empty strings and zero is sent, which keeps
		// buyitemInfo present.
		GCPayItemParcelable payItem = new GCPayItemParcelable("", "", 0L, "", "");
		intent.putExtra("buyitemInfo", payItem);
		((Activity)context).startActivityForResult(intent, 16);
	}
}
