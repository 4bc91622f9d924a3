/*
 * Provides static helpers that share no state. Image helpers chain together: a file or Bitmap is
 * compressed to PNG bytes and then Base64 text, and base64ToBitmap reverses those steps. Other
 * helpers check connectivity and foreground state, play a splash sound when the app's option file
 * enables background music, and apply the stored language preference to the default locale and the
 * activity's resources.
 */
package com.telrevel.vikingwars.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CommonUtils {
	public static byte[] bitmapToBytes(Bitmap bitmap){
		byte[] result;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90 /*quality*/, stream);
		result = stream.toByteArray();
		return result;
	}
	
	public static Bitmap bytesToBitmap(byte[] bytes){
		Bitmap result;
		// decodeByteArray returns null when the bytes are not a decodable image.
		result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return result;
	}
	
	public static String bytesToBase64(byte[] bytes){
		String result;
		// DEFAULT inserts a line break every 76 output characters; base64ToBytes also uses
		// DEFAULT, so it accepts that output.
		result = Base64.encodeToString(bytes, Base64.DEFAULT /*no flag*/);
		return result;
	}
	
	public static byte[] base64ToBytes(String string){
		byte[] result;
		result = Base64.decode(string, Base64.DEFAULT);
		return result;
	}
	
	public static String imageToBase64(String imagePath){
		Bitmap bitmap;
		// decodeFile returns null for a missing or unreadable file; the result is then null too.
		bitmap = BitmapFactory.decodeFile(imagePath);
		return bitmap == null ? null : bytesToBase64(bitmapToBytes(bitmap));
	}
	
	public static String imageToBase64(Bitmap bitmap){
		return bytesToBase64(bitmapToBytes(bitmap));
	}
	
	public static Bitmap base64ToBitmap(String base64){
		Bitmap bitmap;
		bitmap = bytesToBitmap(base64ToBytes(base64));
		return bitmap;
	}
	
	public static boolean isNetworkAvailable(Activity activity) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) 
	          activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Only the CONNECTED state counts; no active network or a network still connecting gives
	    // false.
	    return activeNetworkInfo != null && 
	    		activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	
	public static boolean isAppOnForeground(Activity activity) {
	    ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = activity.getApplicationContext().getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    
	    // A null process list is treated as background.
	    if (appProcesses == null) 
	    	return false;
	    
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) 
	    {
	        // True only for the process named after this package and ranked as foreground
	        // importance; every other process is ignored.
	        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static void playSplashSound(Activity activity, int resID)
	{
		boolean bPlaySplashSound = false;
		try
		{
			final File file = activity.getCacheDir();
			final String cacheFilePath = file.getPath();
			// Derives the app data directory by cutting the cache path at "/cache", e.g.
			// "/data/data/pkg/cache" gives "/data/data/pkg/option_v2.json". If "/cache" is absent,
			// indexOf returns -1, substring throws, and the catch below leaves the sound off.
			final int iIndex = cacheFilePath.indexOf("/cache");
			final String strOptionFilePath = cacheFilePath.substring(0, iIndex) + "/option_v2.json";
			
			BufferedReader bufferedTextFileReader = new BufferedReader(new FileReader(strOptionFilePath));
			StringBuilder contentReceiver = new StringBuilder();
            char[] buf = new char[1024];
            
            while(bufferedTextFileReader.read(buf) > 0)
        	{
            	contentReceiver.append(buf);
        	}
            bufferedTextFileReader.close();
            
            final JSONObject jsonOptionFile = new JSONObject(contentReceiver.toString());
            // A missing file, invalid JSON or a missing "sound_bgm" key all land in the catch, so
            // the flag stays false and no sound plays.
            bPlaySplashSound = jsonOptionFile.getBoolean("sound_bgm");
		}
		catch(Exception e)
		{
			String strException = e.toString();
			Log.d("", strException);
		}

		if ( bPlaySplashSound)
		{
		     MediaPlayer mpStartSound = MediaPlayer.create(activity, resID);
		     mpStartSound.start();
		     mpStartSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	@Override
		    	public void onCompletion (MediaPlayer	mediaPlayer)
		    	{
		    		// Releases the player once playback ends, since nothing else keeps a reference
		    		// to it.
		    		mediaPlayer.release();
		    	}
		     });
		} 

	}
	
	public static void onChangedLanguageCode(Activity _activity)
	{
		String strLangCode = GemsConfig.getPrefString(_activity, "lang_code");
		String strISOLangCode = "en";
		String strISOCountryCode = "";

		// Without a stored code, the device language is used. A stored code is mapped by
		// GemsConfig to ISO language and country values; a missing entry keeps "en" for the
		// language or "" for the country.
		if (strLangCode == null)
			strISOLangCode = Locale.getDefault().getLanguage();
		else
		{
			HashMap<String, String> mapLangInfo = GemsConfig.getISOLangCodeFromLangCode(strLangCode);
			if (mapLangInfo.containsKey("lang"))
				strISOLangCode = mapLangInfo.get("lang");
			if (mapLangInfo.containsKey("country"))
				strISOCountryCode = mapLangInfo.get("country");
		}
		
		// Only a language mismatch, compared case-insensitively, triggers the update; a change
		// limited to the country is not applied.
		if (!Locale.getDefault().getLanguage().equalsIgnoreCase(strISOLangCode))
		{
			Locale kLocale = null;
			strISOLangCode = strISOLangCode.toLowerCase();
			
			if (strISOCountryCode.length() > 0)
				kLocale = new Locale(strISOLangCode, strISOCountryCode);
			else
				kLocale =  new Locale(strISOLangCode);
			
			Locale.setDefault(kLocale); 
			Log.e("gems", "set default language : " + strISOLangCode);
			
			Configuration config = new Configuration();
            config.locale = kLocale;
            
            // Updates the base context's resources so resources loaded afterwards use the new
            // locale, alongside the process default set above.
            _activity.getBaseContext().getResources().updateConfiguration(config, _activity.getBaseContext().getResources().getDisplayMetrics());
		}
	}
}
