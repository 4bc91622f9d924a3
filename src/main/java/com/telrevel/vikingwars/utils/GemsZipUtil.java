package com.telrevel.vikingwars.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip helpers of the unpacking: entry checks, sizes, and extraction with progress.
 */
public class GemsZipUtil {
	private static final String TAG = GemsZipUtil.class.getCanonicalName();

	/**
	 * The codes handed to onUnzipFinished.
	 */
	public static final int UNZIP_SUCCESS = 0;
	public static final int UNZIP_FAIL = -1;
	public static final int UNZIP_STOPPED = -2;

	public interface OnProgressUnzip {
		void onProgressUnzip(String _strExtractedFileName, int _iExtractFileCount, int _iMaxCount);
	}

	public interface OnUnzipFinish {
		void onUnzipFinished(int _iErrorCode);
	}

	private OnProgressUnzip m_onProgressUnzip = null;
	private OnUnzipFinish m_onUnzipFinish = null;

	public void setOnProgressUnzip(OnProgressUnzip _listener) {
		m_onProgressUnzip = _listener;
	}

	public void setOnUnzipFinished(OnUnzipFinish _listener) {
		m_onUnzipFinish = _listener;
	}

	public static boolean isExistFileInZip(String _strZipPath, String _strEntryName) {
		try {
			ZipFile zip = new ZipFile(_strZipPath);
			boolean bExist = zip.getEntry(_strEntryName) != null;
			zip.close();
			return bExist;
		} catch (IOException e) {
			return false;
		}
	}

	/** The size of all entries once extracted, or -1 when the zip can't be read. */
	public static long getTotalFileSizeFromZip(String _strZipPath) {
		long lTotal = 0;
		try {
			ZipFile zip = new ZipFile(_strZipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				// getSize is -1 when the size is unknown; such entries count as 0, so the total
				// can be below the real size.
				lTotal += Math.max(0, entries.nextElement().getSize());
			}
			zip.close();
		} catch (IOException e) {
			return -1;
		}
		return lTotal;
	}

	/**
	 * Extracts the files of the zip into the target folder, except those whose extension is
	 * listed, reporting each one; stops early when the thread is interrupted.
	 */
	public void unzip(Thread _thread, String _strZipPath, String _strTargetDir, List<String> _listExceptExt) {
		// Runs on the calling thread; _thread is only checked for interruption and may be null.
		int iError = UNZIP_SUCCESS;
		try {
			ZipFile zip = new ZipFile(_strZipPath);
			List<ZipEntry> files = new ArrayList<ZipEntry>();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// The text after the last dot: "data/a.png" gives "png", "README" gives "README",
				// "dir.v2/file" gives "v2/file".
				String ext = name.substring(name.lastIndexOf('.') + 1);
				if (!entry.isDirectory() && (_listExceptExt == null || !_listExceptExt.contains(ext))) {
					files.add(entry);
				}
			}
			// The list is built first so every progress call has the same total.
			for (int i = 0; i < files.size(); i++) {
				// Checked between files, so a file being written is finished first; files already
				// written are kept.
				if (_thread != null && _thread.isInterrupted()) {
					iError = UNZIP_STOPPED;
					break;
				}
				ZipEntry entry = files.get(i);
				File out = new File(_strTargetDir, entry.getName());
				// Directory entries were skipped above, so each file's folders are made here.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.close();
				in.close();
				if (m_onProgressUnzip != null) {
					// i + 1 counts files done, so the last call has the count equal to the total.
					m_onProgressUnzip.onProgressUnzip(entry.getName(), i + 1, files.size());
				}
			}
			zip.close();
		} catch (IOException e) {
			Log.e(TAG, "unzip failed: " + e);
			// The finish listener below gets the result after success, a stop or an IOException.
			iError = UNZIP_FAIL;
		}
		if (m_onUnzipFinish != null) {
			m_onUnzipFinish.onUnzipFinished(iError);
		}
	}
}
