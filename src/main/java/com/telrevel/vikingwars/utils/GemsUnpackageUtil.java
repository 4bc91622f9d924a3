/*
 * Decides whether the app's packaged resources must be extracted to internal storage and, if so,
 * extracts them on a worker thread while posting progress to a caller's Handler. isUpdate must run
 * first: it checks the config switch and the version stamp, records the OBB expansion file or the
 * APK as source in the static m_eUnpackFrom, clears the old folder and checks free space.
 * updateUnpackage then reads that source path and starts UnzipExpansionFileThread, whose
 * GemsZipUtil callbacks become UNPACK_PROGRESS and UNPACK_FINISHED messages. After success,
 * onSuccessUnpackage writes the version stamp, so the next isUpdate returns false for the same
 * versionCode.
 */
package com.telrevel.vikingwars.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.telrevel.vikingwars.main.GemsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GemsUnpackageUtil {

	private static final String m_strUnpackPath = "unpackage/";
	
	private static final String TAG = GemsUnpackageUtil.class.getCanonicalName();

	private Handler m_unpackThreadhandler = null;

	enum EUnpackFrom {
		UNPACK_FROM_NONE, UNPACK_FROM_OBB, UNPACK_FROM_APK
	}

	/**
	 * Shared by the static checks and updateUnpackage; while it is UNPACK_FROM_NONE,
	 * getPackageSourcePath returns an empty string.
	 */
	private static EUnpackFrom m_eUnpackFrom = EUnpackFrom.UNPACK_FROM_NONE;

	private UnzipExpansionFileThread m_thread;
	public static final int UNPACK_PROGRESS = 1;
	public static final int UNPACK_FINISHED = 2;
	/**
	 * Cached versionCode; -1 means not read yet, and getCurrentVersionCode fills it once per
	 * process.
	 */
	public static int m_iCurrentVersion = -1;

	/**
	 * On the caller's thread this only builds paths and starts the worker; the handler goes into
	 * the field the worker's callbacks send to, and the listed extensions go to GemsZipUtil.unzip
	 * as its exclusion list.
	 */
	public void updateUnpackage(Handler _eventHandler) {
		Activity currentActivity = GemsManager.getInstance().getCurrentActivity();
		String strSourceFilePath = getPackageSourcePath(currentActivity);
		String strTargetPath = getUnpackageRootDir(currentActivity);
		List<String> listExceptFileFormat = new ArrayList<String>();
		listExceptFileFormat.add("fsb");
		listExceptFileFormat.add("fev");
		listExceptFileFormat.add("so");
		listExceptFileFormat.add("bat");
		listExceptFileFormat.add("dex");
		listExceptFileFormat.add("arsc");
		listExceptFileFormat.add("html");

		m_unpackThreadhandler = _eventHandler;
		m_thread = new UnzipExpansionFileThread(true, strSourceFilePath, strTargetPath, listExceptFileFormat);
		m_thread.start();
	}

	/**
	 * Skips writing when the version is not positive or the root path is empty, as
	 * getUnpackageRootDir returns for a null activity.
	 */
	public void onSuccessUnpackage(Activity _activity) {
		String strPath = getUnpackageRootDir(_activity);

		int iCurrVer = getCurrentVersionCode();
		if (iCurrVer > 0 && strPath.length() > 0)
			writeUnpackVersion(strPath, iCurrVer);
	}

	/**
	 * Writes a JSON object with key version to unpack_version.json, the file checkVersion reads;
	 * failures are only printed, so the next check finds no valid stamp and asks to unpack again.
	 */
	private void writeUnpackVersion(String _path, int _iVersion) {
		try {
			JSONObject js = new JSONObject();
			js.put("version", _iVersion);

			File nvsFile = new File(_path, "unpack_version.json");
			OutputStream out = new FileOutputStream(nvsFile);
			OutputStreamWriter ow = new OutputStreamWriter(out);
			ow.write(js.toString());
			ow.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getPackageSourcePath(Activity _activity) {
		String strSourceFilePath = "";
		if (m_eUnpackFrom == EUnpackFrom.UNPACK_FROM_OBB) {
			strSourceFilePath = getExpansionFileRootPath(_activity) + File.separator + getObbFileName(_activity);
		} else if (m_eUnpackFrom == EUnpackFrom.UNPACK_FROM_APK) {
			strSourceFilePath = _activity.getApplicationInfo().publicSourceDir;
		}

		return strSourceFilePath;
	}

	/**
	 * True only when the activity is non-null, the option is on, the stamp is missing or stale, an
	 * OBB or marked APK exists, and there is enough free space. The OBB wins when both sources
	 * exist. The old folder is deleted before the space check, so a false result for lack of space
	 * still leaves no extracted files.
	 */
	public static boolean isUpdate(Activity _activity) {
		m_eUnpackFrom = EUnpackFrom.UNPACK_FROM_NONE;

		if (_activity == null)
			return false;
		boolean unzipOption = checkOption();
		if (!unzipOption) {
			File dir = new File(getUnpackageRootDir(_activity));
			deleteFolder(_activity, dir);
			return false;
		}

		if (checkVersion(_activity) == false)
			return false;

		if (checkObbFile(_activity) == false){
			if (checkApkFile(_activity) == false)
				return false;
			else
				m_eUnpackFrom = EUnpackFrom.UNPACK_FROM_APK;
		} else {
			m_eUnpackFrom = EUnpackFrom.UNPACK_FROM_OBB;
		}

		File dir = new File(getUnpackageRootDir(_activity));
		deleteFolder(_activity, dir);
		if (!checkAvailableSpaceSize(_activity))
			return false;


		return true;
	}

	/**
	 * Needs mounted external storage, the app's obb folder, and a regular file with the name from
	 * getObbFileName for the current versionCode.
	 */
	private static boolean checkObbFile(Activity _activity) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File expPath = new File(getExpansionFileRootPath(_activity));
			if (expPath == null || !expPath.exists())
				return false;

			String strExpansionFilePath = expPath + File.separator + getObbFileName(_activity);
			File main = new File(strExpansionFilePath);

			if (main.isFile())
				return true;
		}
		return false;
	}

	/**
	 * The APK counts as a source only if it contains assets/not_empty_assets.txt.
	 */
	private static boolean checkApkFile(Activity _activity) {
		boolean bRet = false;
		String assetFileName = "assets/not_empty_assets.txt";
		bRet = GemsZipUtil.isExistFileInZip(_activity.getApplicationInfo().publicSourceDir, assetFileName);

		if (bRet) {
			m_eUnpackFrom = EUnpackFrom.UNPACK_FROM_APK;
		}

		return bRet;
	}

	private static String getExpansionFileRootPath(Activity _activity) {
		File root = Environment.getExternalStorageDirectory();
		return root.toString() + "/Android/obb/" + _activity.getPackageName();
	}

	/**
	 * For versionCode 7 this gives main.7.<package name>.obb.
	 */
	private static String getObbFileName(Activity _activity) {
		String strMainVersion = String.valueOf(getCurrentVersionCode());
		String packageName = _activity.getPackageName();
		return "main." + strMainVersion + "." + packageName + ".obb";
	}

	/**
	 * Needs more free internal space than twice the total from
	 * GemsZipUtil.getTotalFileSizeFromZip: entries totalling 100 MB need over 200 MB free. The
	 * size starts at -1, so the zip is always measured, and a total of zero or less fails.
	 */
	private static boolean checkAvailableSpaceSize(Activity _activity) {
		boolean bRet = false;

		long lAvailableSize = getAvailableInternalMemorySize();

		String strExpansionFilePath = getPackageSourcePath(_activity);

		long lUnpackagedFileSize = -1;
		if (lUnpackagedFileSize <= 0)
			lUnpackagedFileSize = GemsZipUtil.getTotalFileSizeFromZip(strExpansionFilePath) * 2;

		if (lUnpackagedFileSize > 0 && lAvailableSize > lUnpackagedFileSize)
			bRet = true;

		return bRet;
	}

	/**
	 * A missing or empty property means on; otherwise Boolean.parseBoolean keeps it on only for
	 * true in any letter case.
	 */
	private static boolean checkOption() {
		boolean bRet = true;
		String strIsRun = GemsConfig.getProperty("resourceAccessOptimization");

		if (strIsRun != null && strIsRun.length() > 0) {
			bRet = Boolean.parseBoolean(strIsRun);
		}

		return bRet;
	}

	/**
	 * Returns true (unpack needed) with no stamp file, with a negative stamp or one that differs
	 * from the current versionCode, or when reading or parsing throws. Returns false when the
	 * current version is not positive or equals the stamp. Stamp 12 with versionCode 13 gives
	 * true.
	 */
	private static boolean checkVersion(Activity _activity) {
		boolean bRet = true;
		String strRootPath = getUnpackageRootDir(_activity);

		File vsFile = new File(strRootPath, "unpack_version.json");
		if (vsFile.exists()) {

			try {
				InputStream in = new FileInputStream(vsFile);

				if (in != null) {
					// read file, and convert to JSONObject
					InputStreamReader ir = new InputStreamReader(in);
					BufferedReader br = new BufferedReader(ir);
					StringBuilder sb = new StringBuilder();
					String buffer = "";
					while ((buffer = br.readLine()) != null) {
						sb.append(buffer);
					}
					br.close();

					JSONObject js = new JSONObject(sb.toString());
					String ver = js.getString("version");

					int iVersion = getCurrentVersionCode();
					if (iVersion <= 0)
						return false;

					int iUnpackVersion = Integer.parseInt(ver);
					if (iUnpackVersion < 0)
						return true;

					if (iUnpackVersion != iVersion)
						return true;
					
					Log.d(TAG, "unpack version from file : " + iUnpackVersion + " / current version : " + iVersion);

					in.close();
					return false;

				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				return true;
			}
		}

		return bRet;
	}

	/**
	 * Uses GemsManager's current activity; if the package is not found, falls back to the
	 * version.code config property, which parseInt rejects with NumberFormatException when absent
	 * or not numeric.
	 */
	private static int getCurrentVersionCode() {
		if (m_iCurrentVersion < 0) {
			Activity currentActivity = GemsManager.getInstance().getCurrentActivity();
			try {
				PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
				m_iCurrentVersion = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				m_iCurrentVersion = Integer.parseInt(GemsConfig.getProperty("version.code"));
			}

		}

		return m_iCurrentVersion;
	}

	/**
	 * Free bytes on the data partition: block size times available blocks, both held as long so
	 * the product is computed in long.
	 */
	@SuppressWarnings("deprecation" )
	private static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long lBlockSize = stat.getBlockSize();
		long lTotalBlocks = stat.getAvailableBlocks();

		return lBlockSize * lTotalBlocks;
	}

	/**
	 * Returns the files directory, then the package name, then unpackage/ and a further separator;
	 * an empty string for a null activity.
	 */
	private static String getUnpackageRootDir(Activity _activity) {
		if (_activity == null) {
			return "";
		} else {
			String path = _activity.getFilesDir() + "";
			return (path + File.separator + _activity.getPackageName() + File.separator + m_strUnpackPath + File.separator);
		}
	}

	/**
	 * Deletes files, recurses into subfolders, then removes the folder itself. Returns true only
	 * if the folder existed, could be listed and is gone afterwards.
	 */
	private static boolean deleteFolder(Context _context, File _targetFolder) {
		boolean bRet = false;

		// Deletes the folder's files and sub-folders, then the folder itself, at once.
		if (_targetFolder.exists()) {
			File[] childFile = _targetFolder.listFiles();
			if (childFile != null) {
				int size = childFile.length;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						if (childFile[i].isFile()) {
							childFile[i].delete();
						} else {
							deleteFolder(_context, childFile[i]);
						}
					}
				}
				_targetFolder.delete();
				if (_targetFolder.exists() == false)
					bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Not static, so its callbacks reach the outer m_unpackThreadhandler; they run on this worker
	 * thread, and the Handler delivers the messages on its own thread.
	 */
	class UnzipExpansionFileThread extends Thread {
		private int i = 0;
		private boolean isPlay = false;

		private String m_strSourceFilePath, m_strTargetFilePath;
		private List<String> m_listExceptFileFormat = null;
		private GemsZipUtil m_unzipUtil = null;

		public UnzipExpansionFileThread(boolean isPlay, String strSourceFilePath, String strTargetPath,
				List<String> _listExceptFileFormat) {
			this.isPlay = isPlay;
			m_strSourceFilePath = strSourceFilePath;
			m_strTargetFilePath = strTargetPath;
			m_listExceptFileFormat = _listExceptFileFormat;
			m_unzipUtil = new GemsZipUtil();

			if (m_unzipUtil != null) {
				m_unzipUtil.setOnProgressUnzip(new GemsZipUtil.OnProgressUnzip() {
					// The percentage counts files, not bytes: 25 of 200 extracted gives 12.
					@Override
					public void onProgressUnzip(String _strExtractedFileName, int _iExtractFileCount, int _iMaxCount) {

						// update progress as a percentage of extracted files
						int iProgress = (int)(((float)_iExtractFileCount / (float)_iMaxCount) * 100);
						Log.d(TAG, "current progess : " + iProgress);
						Message msg = new Message();
						msg.what = UNPACK_PROGRESS;
						msg.arg1 = iProgress;
						m_unpackThreadhandler.sendMessage(msg);
					}
				});

				m_unzipUtil.setOnUnzipFinished(new GemsZipUtil.OnUnzipFinish() {
					@Override
					public void onUnzipFinished(int _iErrorCode) {
						Log.d(TAG, "Extract Success~~~~~!!!");
						Message msg = new Message();
						msg.what = UNPACK_FINISHED;
						// arg1 carries GemsZipUtil's error code for the receiver to check.
						msg.arg1 = _iErrorCode;
						m_unpackThreadhandler.sendMessage(msg);
					}
				});
			}
		}

		public void stopThread() {
		}

		public void run() {
			if (m_unzipUtil != null) {
				m_unzipUtil.unzip(this, m_strSourceFilePath, m_strTargetFilePath, m_listExceptFileFormat);
			}
		}
	}

}
