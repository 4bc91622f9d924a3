package com.minolor.gemstore.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minolor.gemstore.GemStoreApp;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the GemStore app's purchase screen (see GemStoreApp): a purchase is opened at the
 * shop server, but no payment can be made here, so the game gets the failed result with the
 * purchase's data, and the purchase stays unpaid; a cancel gets the cancelled result.
 */
public class InAppBillingSDK extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = GemStoreApp.screen(this, "GemStore purchase: " + getIntent().getStringExtra("productKey"));
		GemStoreApp.button(screen, "Buy", new View.OnClickListener() {
			public void onClick(View view) {
				String payload = getIntent().getStringExtra("developerPayload");
				JSONObject answer = GemStoreApp.call(getIntent().getStringExtra("serverUrl"), "method", "purchase", "accessToken",
						getIntent().getStringExtra("accessToken"), "productKey", getIntent().getStringExtra("productKey"),
						"developerPayload", payload);
				Intent result = new Intent().putExtra(GSResponse.IAB_RESULT_INTENT_DEVELOPER_PAYLOAD, payload);
				if (answer.has("transactionID")) {
					JSONArray data = new JSONArray().put(answer);
					result.putExtra(GSResponse.IAB_RESULT_INTENT_DATA, data.toString()).putExtra(GSResponse.IAB_RESULT_INTENT_SIGNATURE, "");
				}
				setResult(GSResponse.IAB_RESULT_CODE_FAILED, result);
				finish();
			}
		});
		GemStoreApp.button(screen, "Cancel", new View.OnClickListener() {
			public void onClick(View view) {
				setResult(GSResponse.IAB_RESULT_CODE_CANCELED);
				finish();
			}
		});
	}
}
