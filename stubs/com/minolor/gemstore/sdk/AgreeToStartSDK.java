package com.minolor.gemstore.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minolor.gemstore.GemStoreApp;

/**
 * Stand-in for the GemStore app's terms screen (see GemStoreApp): the user agrees or not, and the
 * game is told so for its account and package.
 */
public class AgreeToStartSDK extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = GemStoreApp.screen(this, "GemStore terms of use");
		GemStoreApp.button(screen, "Agree", answer("com.minolor.gemstore.action.USER_AGREEMENT_SUCCESS"));
		GemStoreApp.button(screen, "Disagree", answer("com.minolor.gemstore.action.USER_AGREEMENT_FAILED"));
	}

	private View.OnClickListener answer(final String action) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				sendBroadcast(new Intent(action).putExtra("account", getIntent().getStringExtra("account"))
						.putExtra("packageName", getIntent().getStringExtra("packageName")));
				finish();
			}
		};
	}
}
