package com.linecorp.mobilesec.litmus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for LINE's Litmus device-integrity library (root, cheat-tool and tampering checks),
 * which can't be had here. It finds nothing: every check reports the device clean, with a key of
 * the check in the message.
 */
public class LitmusLine {

	public static final String LITMUS_KEY = "litmus_key";

	private int checks = 0;

	public int LitmusInit(Context context) {
		return 2;
	}

	public int LitmusUpdate(Context context) {
		return 2;
	}

	public String getVersion() {
		return "stand-in";
	}

	public String getPver() {
		return "0";
	}

	public void setGameVersion(String version) {
	}

	public void setGameUserID(Context context, String userId) {
	}

	public void Lmc(Activity activity, Handler onClean, Handler onCheat, int flags, int timeoutMillis) {
		Message msg = onClean.obtainMessage();
		Bundle data = new Bundle();
		data.putByteArray(LITMUS_KEY, ("clean-" + (++checks)).getBytes());
		msg.setData(data);
		onClean.sendMessage(msg);
	}

	public void LitmusFree() {
	}
}
