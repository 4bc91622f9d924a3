/*
 * Connects the game engine's audio calls to a native FMOD layer. The static playback methods
 * remove the file extension, add the vikingwars/ prefix to form an event name and pass it to
 * native functions, while several per-effect controls only log. One shared instance owns the FMOD
 * audio device. copyResource copies the sound bank files into a media directory only when the
 * version stored there in version.json differs. onCreate then starts the device and gives the
 * directory to native code, onUpdate runs native update work, and onDestroy stops the device.
 */
package com.telrevel.vikingwars.main;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.fmod.FMODAudioDevice;
import org.json.JSONException;
import org.json.JSONObject;

public class FModAudioPlayer
{
    static final String TAG="FModAuioPlayer";

    /**
     * The instance natives are called by onCreate and onUpdate. The static natives back the public
     * static wrappers below.
     */
    public native void cUpdate();
    public native void cBegin(String strMediaPath);
    private FMODAudioDevice m_Device;
    public static native void cPlayBackgroundMusic(String fileName);
    public static native void cResumeBackgroundMusic();
    public static native void cPauseBackgroundMusic();
    public static native void cSetBackgroundMusicVolume(float volume);
    public static native float cGetBackgroundMusicVolume();

    public static native void cPlayEffect(String fileName);
    public static native void cStopAllEffects();
    public static native void cSetEffectVolume(float volume);
    public static native float cGetEffectVolume();
    public static native void cStopBackgroundMusic();
    public static native void cEnd();
    
    /**
     * Created on the first sharedPlayer call and kept in this static field after that.
     */
    private static FModAudioPlayer ms_Player = null;
    private static final Exception IOException = null;
    
    public static FModAudioPlayer sharedPlayer() {
    	if (ms_Player == null) {
    		ms_Player = new FModAudioPlayer();
    	}
    	return ms_Player;
    }
    
    /**
     * Creating the device does not start it; onCreate starts it.
     */
    public FModAudioPlayer()
    {
        // instantiate a device
        m_Device = new FMODAudioDevice();
    }
    
    /**
     * Copies one source file to mediapath/dst, first creating the parent directories and an empty
     * target file. The main expansion zip is read if one is found, otherwise the APK assets at the
     * same path. Data moves in 1 KB chunks until read returns 0 or -1.
     */
    private void copyFileToFile(String src, String dst, String mediapath, AssetManager am, Context ctx) throws IOException {  
    	// Create destination path
        File out = new File(mediapath, dst);
        File outDir = out.getParentFile();
        if (outDir.exists() == false) {
        	outDir.mkdirs();
        }
        out.createNewFile();
        // Copy file, preferring the expansion file over the bundled assets
        InputStream in = null;
	    // Arguments are the app's version code as the main version and 0 as the patch version. A
	    // null result means no expansion file was found.
	    ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(ctx,  Integer.parseInt(Cocos2dxHelper.getVersionCode()), 0);
        if (expansionFile != null) {
        	in = expansionFile.getInputStream(src);
        } else {
        	in = am.open(src);
        }
        OutputStream f = new FileOutputStream(out);
        // The finally block closes both streams even when a read or a write throws.
        try {
        byte[] buffer = new byte[1024];  
        int len;   
        while((len = in.read(buffer, 0, 1024)) > 0)  
        {  
            f.write(buffer, 0, len);
        }
        } finally {
        f.close();
        in.close();
        }
    }
    /**
     * Returns true only when mediapath/version.json exists and its sound_version equals strVersion
     * exactly. A missing file gives false, and malformed JSON or a missing key throws
     * JSONException to the caller. Afterwards mediapath is created if it is absent, so the copy
     * that follows has a directory to write into.
     */
    private boolean isSameVersion(String mediapath, String strVersion) throws IOException, JSONException
    {
    	boolean ret = false;
    	File vsFile = new File(mediapath, "version.json");
    	if (vsFile.exists() == true) {
    		InputStream in = new FileInputStream(vsFile);
    		if (in != null)
    		{
    			InputStreamReader ir = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(ir);

                StringBuilder sb = new StringBuilder();
                String buffer;
                // Lines are joined without separators, which is enough for parsing the JSON.
                while((buffer = br.readLine()) != null)
                {
                  sb.append(buffer);
                }
                JSONObject js = new JSONObject(sb.toString());
                String ver = js.getString("sound_version");
                Log.d(TAG, "sound version from file : "+ver+" / current version : "+strVersion);
                if (ver.equals(strVersion)) {
                	ret = true;
                }
                in.close();
    		}
    	}
		File parent = vsFile.getParentFile();
		if (parent.exists() == false) {
			parent.mkdirs();
		}
    	return ret;
    }
    /**
     * Overwrites version.json with a single sound_version entry. Failures are only printed, so a
     * failed write leads to the files being copied again on the next call.
     */
    private void writeSoundVersion(String mediapath, String strVersion) {
    	try {
    		JSONObject js = new JSONObject();
    		js.put("sound_version", strVersion);
    		File nvsFile = new File(mediapath, "version.json");
    		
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
    /**
     * Returns true when the files are already current or all four copies succeed, and false only
     * when a copy throws. An error while reading version.json counts as a mismatch and starts a
     * copy. The version is written only after the last copy, so an interrupted run leaves the old
     * version, or none, and the next call copies again.
     */
    public boolean copyResource(Context ctx,String mediapath, String strVersion) {
        Log.d(TAG, "FModAudioPlayer - copyResource("+mediapath+", "+strVersion+")");
    	boolean bSameVersion = false;
        try {
			bSameVersion = this.isSameVersion(mediapath,strVersion);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        boolean ret = true;
        if (!bSameVersion) {
       		Log.d(TAG, "Sound File Copying....");
        	AssetManager am  = Cocos2dxHelper.getAssetManager();
        	try {
        		// Sources keep the sound/fmod/ prefix inside the assets or zip. Destinations are
        		// placed directly in mediapath.
        		this.copyFileToFile("sound/fmod/vikingwars.fev", "vikingwars.fev", mediapath, am,ctx);
        		this.copyFileToFile("sound/fmod/bgm.fsb","bgm.fsb",mediapath,am,ctx);
        		this.copyFileToFile("sound/fmod/combat.fsb", "combat.fsb", mediapath, am,ctx);
        		this.copyFileToFile("sound/fmod/ui.fsb", "ui.fsb", mediapath, am,ctx);

        		this.writeSoundVersion(mediapath, strVersion);
        	} catch (IOException e){
        		e.printStackTrace();
        		ret = false;
        	}
        }
        return ret;
    }
    /**
     * Starts the FMOD device, then gives native setup the media directory with a slash appended:
     * "/data/x/sound" becomes "/data/x/sound/".
     */
    public void onCreate(String mediapath) {
        Log.d(TAG, "FModAudioPlayer - onCreate("+mediapath+")");
        // Initialise FMOD
        m_Device.start();
        
        this.cBegin(mediapath+"/");
    }
    
    public void onDestroy() {
        Log.d(TAG, "FModAudioPlayer - onDestroy");
        m_Device.stop();
    }
  
    /**
     * Only forwards to native code; the Java side does nothing else.
     */
    public void onUpdate() {
        this.cUpdate();
    }
    
    /**
     * Only logs the call; nothing is preloaded.
     */
    public static void preloadBackgroundMusic(String pPath)
    {
        Log.d(TAG, "FModAudioPlayer - preloadBackgroundMusic");
    }   
    /**
     * Play background music
     *
     * @param pPath                        The path of the background music file; the extension is dropped to form the event name
     * @param isLoop                    Ignored
     */
    public static void playBackgroundMusic(String pPath, boolean isLoop)
    {
    	// The extension is cut at the last dot unless the dot is the first character.
    	// "bgm/title.mp3" becomes "vikingwars/bgm/title", while ".mp3" has extPos 0 and becomes
    	// "vikingwars/.mp3".
    	final int extPos = pPath.lastIndexOf('.');
    	String name;
    	if (extPos > 0) {
    		name = "vikingwars/"+pPath.substring(0,extPos);
    	} else {
    		name = "vikingwars/"+pPath;
    	}
        Log.d(TAG, "FModAudioPlayer - playBackgroundMusic("+name+")");
        FModAudioPlayer.cPlayBackgroundMusic(name);
    }

    /**
     * Resume playing background music
     */
    public static void resumeBackgroundMusic()
    {
        Log.d(TAG, "FModAudioPlayer - resumeBackgroundMusic");
        FModAudioPlayer.cResumeBackgroundMusic();
    }

    /**
     * Pause playing background music
     */
    public static void pauseBackgroundMusic()
    {
        Log.d(TAG, "FModAudioPlayer - pauseBackgroundMusic");
        FModAudioPlayer.cPauseBackgroundMusic();
    }

    /**
     * Stop playing background music
     */
    public static void stopBackgroundMusic()
    {
        Log.d(TAG, "FModAudioPlayer - stopBackgroundMusic");
        FModAudioPlayer.cStopBackgroundMusic();
    }

    /**
     * Only logs the call; rewinding is not supported.
     */
    public static void rewindBackgroundMusic()
    {
        Log.d(TAG, "FModAudioPlayer - rewindBackgroundMusic");
    }

    /**
     * @return Always true
     */
    public static boolean isBackgroundMusicPlaying()
    {
        Log.d(TAG, "FModAudioPlayer - isBackgroundMusicPlaying");
    	return true;
    }

    /**
     * @return The value of the background music volume
     */
    public static float getBackgroundMusicVolume()
    {
        Log.d(TAG, "FModAudioPlayer - getBackgroundMusicVolume");
        return FModAudioPlayer.cGetBackgroundMusicVolume();
    }

    /**
     * set the volume of background music
     *
     * @param volume must be in 0.0~1.0
     */
    public static void setBackgroundMusicVolume(float volume)
    {
        Log.d(TAG, "FModAudioPlayer - setBackgroundMusicVolume");
        FModAudioPlayer.cSetBackgroundMusicVolume(volume);
    }

    /**
     * Only logs the call; nothing is preloaded.
     */
    public static void preloadEffect(String pFileName)
    {
        Log.d(TAG, "FModAudioPlayer - preloadEffect");
    }

    /**
     * Play sound effect
     *
     * @param pFileName The path of the sound effect file; the extension is dropped to form the event name
     * @param isLoop Ignored
     * @return Always 0
     */
    public static int playEffect(String pFileName, boolean isLoop)
    {
    	// Uses the same naming rule as playBackgroundMusic: "hit.wav" becomes "vikingwars/hit".
    	final int extPos = pFileName.lastIndexOf('.');
    	String name;
    	if (extPos > 0) {
    		name = "vikingwars/"+pFileName.substring(0,extPos);
    	} else {
    		name = "vikingwars/"+pFileName;
    	}
		Log.d(TAG, "FModAudioPlayer - playEffect("+name+")");
        FModAudioPlayer.cPlayEffect(name);
        // Every call returns 0, so the ids later passed to resumeEffect, pauseEffect and
        // stopEffect cannot tell sounds apart. Those methods only log.
        return 0;
    }

    /**
     * Only logs; control of a single sound is never forwarded to native code.
     */
    public static void resumeEffect(int soundId)
    {
        Log.d(TAG, "FModAudioPlayer - resumeEffect");
    }

    public static void pauseEffect(int soundId)
    {
        Log.d(TAG, "FModAudioPlayer - pauseEffect");
    }

    public static void stopEffect(int nSoundId)
    {
        Log.d(TAG, "FModAudioPlayer - stopEffect");
    }

    /**
     * @return The value of the effects volume
     */
    public static float getEffectsVolume()
    {
        Log.d(TAG, "FModAudioPlayer - getEffectsVolume");
        return FModAudioPlayer.cGetEffectVolume();
    }

    /**
     * Set the volume of sound effecs
     *
     * @param volume must be in 0.0~1.0
     */
    public static void setEffectsVolume(float volume)
    {
        Log.d(TAG, "FModAudioPlayer - preloadBackgroundMusic");
        FModAudioPlayer.cSetEffectVolume(volume);
    }

    public static void unloadEffect(String pFileName)
    {
        Log.d(TAG, "FModAudioPlayer - unloadEffect");
    }

    /**
     * Only logs. Of the all-effects controls, only stopAllEffects reaches native code.
     */
    public static void pauseAllEffects()
    {
        Log.d(TAG, "FModAudioPlayer - pauseAllEffects");
    }

    public static void resumeAllEffects()
    {
        Log.d(TAG, "FModAudioPlayer - resumeAllEffects");
    }

    public static void stopAllEffects()
    {
        Log.d(TAG, "FModAudioPlayer - stopAllEffects");
        FModAudioPlayer.cStopAllEffects();
    }

    /**
     * Forwards shutdown to native code. The audio device itself is stopped only in onDestroy.
     */
    public static void end() {
        Log.d(TAG, "FModAudioPlayer - end");
        FModAudioPlayer.cEnd();
    }
}
