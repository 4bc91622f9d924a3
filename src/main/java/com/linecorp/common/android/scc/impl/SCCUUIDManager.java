/*
 * Keeps one identifier string per process. It is loaded from an encrypted file in app-private
 * storage, or failing that from a copy on external storage, and is created as a random hex string
 * when neither file gives one. init fills the static cache once, and get only returns what init
 * cached. makeAndSave writes the encrypted value to each location that has no file yet. Reads and
 * writes use RandomAccessFile's length-prefixed modified UTF format.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCStorage;
import com.linecorp.game.commons.android.AES128;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class SCCUUIDManager {
	private static final String TAG = SCCUUIDManager.class.getName();
	private static final String FNAME_UUID = "SCC_UUID";
	private static final int ENCRYPTION_SEED = 75007630;
	
	/**
	 * Static, so every instance of the manager shares the cached id; get returns null until init
	 * has set it.
	 */
	private static String uuid = null;

	/**
	 * Checks the cache, then the stored files, then makes a new id. An existing but empty file
	 * gives an empty string, which is kept rather than replaced.
	 */
	public synchronized String init(Context context) {

		Log.d(TAG, "init check uuid:"+uuid);
		
		if (uuid != null) {
			return uuid;
		}

		uuid = loadFromAppLocal(context);
		if (uuid == null) {
			uuid = makeAndSave(context);
		}

		return uuid;
	}

	public String get() {
		return uuid;
	}
	
	private String makeAndSave(final Context context) {
		// 없으면 생성해서 파일에 써넣음.
		String newuuid = null;
		if (uuid == null) {
			// A UUID string has 36 characters; dropping its four hyphens leaves 32 hex digits.
			newuuid = UUID.randomUUID().toString().replaceAll("-", "");;
		}
		else {
			newuuid = uuid;
		}
		
		Log.d(TAG, "check result:"+newuuid);

		File intLocalFile = new File(SCCStorage.getAppLocalPath(context), FNAME_UUID);
		try{
			// Writes only where no file exists yet, so a stored value is never overwritten here.
			if (!intLocalFile.exists()){
				Log.d(TAG, "check path:"+intLocalFile.getPath()+". name:"+intLocalFile.getName());
				if(newuuid.length() > 0) {
					writeInstallationFile(intLocalFile, AES128.encrypt(context, ENCRYPTION_SEED, newuuid));
				} else {
					Log.e(TAG, "error make uuid:" + newuuid);
				}
			}
		}catch (Exception e){
			Log.e(TAG, "uuid Error occurd on save to AppLocal.", e);
		}

		File extLocalFile = new File(SCCStorage.getTerminalLocalPath(), FNAME_UUID);
		// mkdir creates only the last folder, so the external storage root must already exist.
		extLocalFile.getParentFile().mkdir();
		try{
			if (!extLocalFile.exists()){
				Log.d(TAG, "check path/name:"+intLocalFile.getPath()+"/"+intLocalFile.getName());
				if(newuuid.length() > 0) {
					writeInstallationFile(extLocalFile, AES128.encrypt(context, ENCRYPTION_SEED, newuuid));
				} else {
					Log.e(TAG, "error make uuid:" + newuuid);
				}
			}
		}catch (Exception e){
			Log.e(TAG, "uuid Error occurd on save to External (linegame).", e);
		}
		
		// Returned even if both writes failed; the id then lasts only for this process.
		return newuuid;
	}
	
	/**
	 * Any exception on the private file, including a failed decrypt, falls through to the external
	 * copy; null means neither file gave a result.
	 */
	private String loadFromAppLocal(final Context context) {

		File intLocalFile = new File(SCCStorage.getAppLocalPath(context), FNAME_UUID);
		try{
			if (intLocalFile.exists()){
				Log.d(TAG, "check path/name:"+intLocalFile.getPath()+"/"+intLocalFile.getName());
				String retStr = readInstallationFile(intLocalFile);
				Log.d(TAG, "stored uuid:"+retStr);
				if(retStr.length() > 0)
					return AES128.decrypt(context, ENCRYPTION_SEED, retStr);
				else
					return "";
			}
		}catch (Exception e){
			Log.e(TAG, "uuid Error occurd on load from AppLocal.", e);
		}

		File extLocalFile = new File(SCCStorage.getTerminalLocalPath(), FNAME_UUID);
		try{
			if (extLocalFile.exists()){
				Log.d(TAG, "check path/name:"+intLocalFile.getPath()+"/"+intLocalFile.getName());
				String retStr = readInstallationFile(extLocalFile);
				Log.d(TAG, "stored uuid:"+retStr);
				if(retStr.length() > 0)
					return AES128.decrypt(context, ENCRYPTION_SEED, retStr);
				else
					return "";
			}
		}catch (Exception e){
			Log.e(TAG, "uuid Error occurd on load from External (linegame).", e);
		}
		
		return null;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			// readUTF expects the two-byte length prefix that writeUTF puts before the modified
			// UTF-8 bytes.
			String uuidStr = new String(f.readUTF());
			return uuidStr;
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation, String uuid) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "rw");
		try {
			f.writeUTF(uuid);
		} finally {
			f.close();
		}
	}
}
