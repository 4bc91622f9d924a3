package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service, a billing service that can't be had here.
 * It answers unpaid: its purchase screen ends without a payment and an app owns nothing, unless a
 * test's own call records a purchase. A recorded purchase is signed with this stand-in's own key,
 * not Google's, so an app that checks Google's signature refuses it.
 */
public class PlayStore extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	private static final KeyPair KEY = newKey();

	private final Context context;
	/** Owned purchases by token: sku, purchase data. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private final ArrayList<String> buyRequests = new ArrayList<String>();

	public PlayStore(Context context) {
		this.context = context;
	}

	/** Records a purchase of the sku by the app and returns its order id. */
	public synchronized String recordPurchase(String packageName, String sku) throws Exception {
		String token = UUID.randomUUID().toString();
		String orderId = "GPA." + token.substring(0, 8);
		JSONObject data = new JSONObject();
		data.put("orderId", orderId);
		data.put("packageName", packageName);
		data.put("productId", sku);
		data.put("purchaseTime", System.currentTimeMillis());
		data.put("purchaseState", 0);
		data.put("purchaseToken", token);
		owned.put(token, new String[] { sku, data.toString() });
		return orderId;
	}

	/** The skus that apps asked to buy, in order. */
	public synchronized ArrayList<String> buyRequests() {
		return new ArrayList<String>(buyRequests);
	}

	public synchronized int ownedCount() {
		return owned.size();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		buyRequests.add(sku);
		Bundle answer = new Bundle();
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(sku)) {
				answer.putInt("RESPONSE_CODE", 7);
				return answer;
			}
		}
		Intent screen = new Intent(context, PurchaseActivity.class).putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(sign(purchase[1]));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) == null ? 8 : 0;
	}

	private static String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KEY.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyPair newKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
