package io.fiverocks.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FiveRocks analytics and campaign SDK, which can't be had here. It keeps the
 * events it is given, in order, and answers a placement request, a little later as the SDK does,
 * that there is no content.
 */
public class FiveRocks {

	private static final List<String> events = new ArrayList<String>();
	private static FiveRocksListener listener;

	public static synchronized List<String> events() {
		return new ArrayList<String>(events);
	}

	private static synchronized void keep(String event) {
		events.add(event);
	}

	public static void init(Activity activity, String appId, String appKey) {
		keep("init " + appId);
	}

	public static void setGcmSender(String senderId) {
		keep("gcmSender " + senderId);
	}

	public static void onActivityStart(Activity activity) {
		keep("start " + activity.getClass().getSimpleName());
	}

	public static void onActivityStop(Activity activity) {
		keep("stop " + activity.getClass().getSimpleName());
	}

	public static void setUserId(String userId) {
		keep("userId " + userId);
	}

	public static void setUserLevel(int level) {
		keep("userLevel " + level);
	}

	public static void setUserFriendCount(int count) {
		keep("userFriendCount " + count);
	}

	public static void setUserCohortVariable(int index, String value) {
		keep("userCohort " + index + " " + value);
	}

	public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
		keep("purchase " + productId + " " + currencyCode + " " + price);
	}

	public static void trackEvent(String category, String name, String parameter, long value) {
		keep("event " + category + " " + name + " " + parameter + " " + value);
	}

	public static void setListener(FiveRocksListener placementListener) {
		listener = placementListener;
	}

	public static void requestPlacementContent(final String placement) {
		keep("placement " + placement);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPlacementContentNone(placement);
				}
			}
		});
	}

	public static void showPlacementContent(String placement) {
		keep("show " + placement);
	}
}
