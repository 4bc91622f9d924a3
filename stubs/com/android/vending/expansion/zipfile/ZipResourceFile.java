package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the Google Play APK expansion zip library (see APKExpansionSupport): entries of
 * the expansion files, the later file's entry winning.
 */
public class ZipResourceFile {

	private final List<ZipFile> files = new ArrayList<ZipFile>();

	ZipResourceFile(File file) throws IOException {
		add(file);
	}

	ZipResourceFile add(File file) throws IOException {
		files.add(0, new ZipFile(file));
		return this;
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		for (ZipFile zip : files) {
			ZipEntry entry = zip.getEntry(assetPath);
			if (entry != null) {
				return zip.getInputStream(entry);
			}
		}
		return null;
	}
}
