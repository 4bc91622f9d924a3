/*
 * Gives the expansion-file downloader base service the public key, salt and alarm receiver class
 * it asks for.
 */
package com.telrevel.vikingwars.main;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.telrevel.vikingwars.utils.GemsConfig;

public class ExpansionFileDownloaderService extends DownloaderService
{
    // You must use the public key belonging to your publisher account
    private static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public String getPublicKey() {
    	String strPublickey;
    	// The key is looked up in this order: the platform interface if one is registered, then
    	// the configured publisher_rsa_key, then the built-in constant. Whatever the platform
    	// returns, including null, is returned unchanged.
    	PlatformInterface kPlatform = GemsManager.getInstance().getPlatformInterface();
    	if (kPlatform != null)
    	{
    		strPublickey = kPlatform.getGoogleEncodedRsaPublicKey();
    	}
    	else
    	{
    		strPublickey = GemsConfig.getString("publisher_rsa_key");
    		if (strPublickey == null)
    		{
    			strPublickey = ExpansionFileDownloaderService.PUBLIC_KEY;
    		}
    	}
    	
        return strPublickey;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The downloader uses this class name for its alarm broadcasts.
        return ExpansionFileAlarmReceiver.class.getName();
    }
}
