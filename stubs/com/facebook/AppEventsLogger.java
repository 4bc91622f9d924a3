package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app events (analytics), which can't be had here: it keeps the
 * app ids whose activation it was told of.
 */
public class AppEventsLogger {

	private static final List<String> activations = new ArrayList<String>();

	public static synchronized void activateApp(Context context, String applicationId) {
		activations.add(applicationId);
	}

	public static synchronized List<String> activations() {
		return new ArrayList<String>(activations);
	}
}
