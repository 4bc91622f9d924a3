package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the Google Play APK expansion zip library, which no registry serves: the app's
 * expansion files, main then patch, opened as one zip; null when there are none.
 */
public class APKExpansionSupport {

	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName());
		ZipResourceFile zip = null;
		for (String name : new String[] { "main." + mainVersion, "patch." + patchVersion }) {
			File file = new File(dir, name + "." + ctx.getPackageName() + ".obb");
			if (file.isFile()) {
				zip = zip == null ? new ZipResourceFile(file) : zip.add(file);
			}
		}
		return zip;
	}
}
