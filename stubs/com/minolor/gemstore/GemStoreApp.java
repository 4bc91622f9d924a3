package com.minolor.gemstore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stand-in for the GemStore app (package com.minolor.gemstore), the store's own program that the
 * GemStore SDK starts: its login, terms and purchase screens (com.minolor.gemstore.sdk.*SDK), kept
 * plain. It keeps its login in its "LoginData" preferences (account, validToken), talks to the
 * shop server at the serverUrl that the SDK hands it (the store calls of standin.GemStoreShopServer),
 * and answers the SDK with the broadcasts and results that the SDK reads. No payment can be made in
 * it: a purchase stays unpaid. Runs and tests install it as the device would (host.AndroidHost).
 */
public class GemStoreApp {

	public static final String PACKAGE = "com.minolor.gemstore";

	/** The app's login, in its own preferences. */
	public static SharedPreferences login(Context context) {
		try {
			return context.createPackageContext(PACKAGE, 0).getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A form post of the app to the shop server (name, value, ...): the server's answer. */
	public static JSONObject call(String serverUrl, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "store").openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/** A screen of the app: its title, with the views to come under it. */
	public static LinearLayout screen(Activity activity, String title) {
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(activity);
		text.setText(title);
		screen.addView(text);
		activity.setContentView(screen);
		return screen;
	}

	public static void button(LinearLayout screen, String text, View.OnClickListener listener) {
		Button button = new Button(screen.getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		screen.addView(button);
	}
}
