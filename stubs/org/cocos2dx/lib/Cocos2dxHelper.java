package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

/**
 * Stand-in for the cocos2d-x engine's helper (see Cocos2dxActivity): the app's assets and version
 * code.
 */
public class Cocos2dxHelper {

	private static Context context;

	static void init(Context activity) {
		context = activity.getApplicationContext();
	}

	public static AssetManager getAssetManager() {
		return context.getAssets();
	}

	public static String getVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}
}
