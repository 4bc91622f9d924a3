package com.linecorp.lgcorelite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network facts of the device, through the context that LGResourceUtil holds.
 */
public class LGNetworkUtil {

	public static boolean isNetworkConnected() {
		// Every call goes through LGResourceUtil.getContext, so that context must be available
		// first.
		ConnectivityManager cm = (ConnectivityManager) LGResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is present but still connecting counts as offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static String getNetworkOperatorName() {
		return telephony().getNetworkOperatorName();
	}

	public static String getSimOperator() {
		return telephony().getSimOperator();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) LGResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
}
