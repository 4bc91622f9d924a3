package com.telrevel.vikingwars.utils;

import android.content.Context;

import com.telrevel.vikingwars.main.GemsManager;

/**
 * Resource ids of the app's package, looked up by name; 0 when there is no such resource. The
 * forms without a context look them up through the current activity.
 */
public class GemsResource {

	/**
	 * The forms without a context read the current activity from GemsManager, so one must have
	 * been set before they are called.
	 */
	public static int getStringId(String name) {
		return getStringId(GemsManager.getInstance().getCurrentActivity(), name);
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getLayoutId(String name) {
		return getLayoutId(GemsManager.getInstance().getCurrentActivity(), name);
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(String name) {
		return getId(GemsManager.getInstance().getCurrentActivity(), name);
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	/**
	 * The name is resolved at run time in this package, so a renamed or missing resource gives 0,
	 * which is never a valid id, rather than failing to build.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
