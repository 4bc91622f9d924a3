/*
 * Resolves the two storage roots: the app's private files directory and a linegame folder under
 * the external storage root.
 */
package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.os.Environment;

public class SCCStorage {

	/**
	 * Begins with a slash because it is appended straight onto the root path with no separator.
	 */
	public static final String FNAME_SD_SUBDIR = "/linegame";
	
	public static String getAppLocalPath(Context context){
		return context.getFilesDir().getAbsolutePath();
	}
	public static String getTerminalLocalPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + FNAME_SD_SUBDIR;
	}

}
