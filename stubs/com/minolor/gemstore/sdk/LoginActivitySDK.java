package com.minolor.gemstore.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.minolor.gemstore.GemStoreApp;

import org.json.JSONObject;

/**
 * Stand-in for the GemStore app's login screen (see GemStoreApp): the member's account is logged
 * in at the shop server for the game, kept as the app's login, and the game is told with the
 * tokens that the server issued; a cancel or a refused login tells it the login failed.
 */
public class LoginActivitySDK extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = GemStoreApp.screen(this, "GemStore login");
		final EditText account = new EditText(this);
		account.setHint("Account");
		screen.addView(account);
		GemStoreApp.button(screen, "Log in", new View.OnClickListener() {
			public void onClick(View view) {
				JSONObject answer = GemStoreApp.call(getIntent().getStringExtra("serverUrl"), "method", "login", "account",
						account.getText().toString(), "packageName", getIntent().getStringExtra("packageName"));
				if (answer.has("accessToken")) {
					GemStoreApp.login(LoginActivitySDK.this).edit().putString("account", account.getText().toString())
							.putString("validToken", answer.optString("validToken")).commit();
					sendBroadcast(new Intent("com.minolor.gemstore.action.LOGIN_SUCCESS").putExtra("accessToken", answer.optString("accessToken"))
							.putExtra("uniqueKey", answer.optString("uniqueKey")));
				} else {
					sendBroadcast(new Intent("com.minolor.gemstore.action.LOGIN_FAILED"));
				}
				finish();
			}
		});
		GemStoreApp.button(screen, "Cancel", new View.OnClickListener() {
			public void onClick(View view) {
				sendBroadcast(new Intent("com.minolor.gemstore.action.LOGIN_FAILED"));
				finish();
			}
		});
	}
}
