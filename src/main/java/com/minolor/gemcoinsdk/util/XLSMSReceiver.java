/*
 * A broadcast receiver for incoming SMS. It joins the bodies of all PDUs in one broadcast into a
 * single text and passes that text to the registered listener. It forwards only when the last
 * part's sender equals a fixed short code, or the text contains a fixed digit string.
 */
package com.minolor.gemcoinsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.minolor.gemcoincore.common.GCLog;

public class XLSMSReceiver extends BroadcastReceiver
{
	static final String logTag = "SmsReceiver";
    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    onSMSReceiverListner mOnSMSReceiverListner;
    
    public interface onSMSReceiverListner
    {
    	public void onSMSReceiver(String message);
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Other actions are ignored. An intent with a null action would throw here.
        if(!intent.getAction().equals(ACTION))
        {
            return;
        }
        
		Bundle bundle = intent.getExtras();
		if (bundle == null)
		{
			return;
		}
		// "pdus" is the platform extra that holds the raw message parts as byte arrays.
		Object[] pdusObj = (Object[])bundle.get("pdus");
		if (pdusObj == null)
		{
			return;
		}
		
		String receiveMessage = "";
		String OriginatingAddress = "";
		SmsMessage[] smsMessages = new SmsMessage[pdusObj.length];
		
		for (int i = 0; i < pdusObj.length; i++)
		{
			smsMessages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);

			Log.e(logTag, "NEW SMS " + i + "th");
			Log.e(logTag, "TimestampMillis : "+smsMessages[i].getTimestampMillis());

			smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
			// A long message comes as several parts, in order.
			receiveMessage += smsMessages[i].getMessageBody();
			// Only the sender of the last part is kept for the check below.
			OriginatingAddress = smsMessages[i].getOriginatingAddress();
		}
        
		// Without a listener the text is read and then dropped.
		if (mOnSMSReceiverListner != null)
		{
			GCLog.d("---", "receiveMessage length : " + receiveMessage.length());
			// matches() needs the whole string to fit, so ".*…*" means "contains". Because '.'
			// does not match line breaks, a body with newlines fails this test.
			if (OriginatingAddress.equalsIgnoreCase("5526") || receiveMessage.matches(".*0215764122.*"))
			{
				mOnSMSReceiverListner.onSMSReceiver(receiveMessage);
			}
	        
		}
	}

	public void setOnSMSReceiverListner(onSMSReceiverListner onSMSReceiver)
	{
		mOnSMSReceiverListner = onSMSReceiver;
	}
	
	
}
