package com.minolor.gemstore.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.minolor.gemstore.sdk.data.AgreementKey;
import com.minolor.gemstore.sdk.data.GSResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

/**
 * Helpers of the SDK: the login that the GemStore app keeps, the request cipher, the emulator
 * check, and parsing and phone values for the requests.
 */
public final class SdkHelper {

	/**
	 * The login that the GemStore app keeps in its "LoginData": the account, and the login's
	 * valid token, which the key carries as packageName. Empty when the app is not installed or
	 * nobody is logged in.
	 */
	public static AgreementKey getGemStoreLogin(Context context) {
		// The key starts empty and stays so when the other package's preferences cannot be opened.
		// Callers test isEmpty().
		AgreementKey key = new AgreementKey();
		try {
			// Any failure opening the other package's context ends in the catch, leaving the key
			// as made above.
			SharedPreferences login = context.createPackageContext("com.minolor.gemstore", 0)
					.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			key.account = login.getString("account", "");
			// The token is kept in packageName, and readers must take it from there.
			key.packageName = login.getString("validToken", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Encrypts a request with Camellia, as the GemStore server reads it: the key and the block
	 * mode are settings shared with the server (system properties gemstore.cipher.key and
	 * gemstore.cipher.mode, ECB if unset); a mode with an IV sends it before the ciphertext. The
	 * result is Base64, or null when the request cannot be encrypted.
	 */
	public static String camelliaEncode(Context context, String text) {
		try {
			// An unset key property makes key null, so getBytes throws and the method returns
			// null. Camellia also needs a 16, 24 or 32 byte key, or init throws.
			String key = System.getProperty("gemstore.cipher.key");
			Cipher cipher = Cipher.getInstance("Camellia/" + System.getProperty("gemstore.cipher.mode", "ECB") + "/PKCS5Padding",
					new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Camellia"));
			// ECB has no IV, so getIV is null and nothing is prefixed. Modes such as CBC get an IV
			// at init, which the receiver needs to decrypt.
			byte[] iv = cipher.getIV() == null ? new byte[0] : cipher.getIV();
			byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
			// Example with CBC: 16 IV bytes plus 32 ciphertext bytes for a 20-byte text give 48
			// bytes, which is 64 Base64 characters.
			byte[] data = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(sealed, 0, data, iv.length, sealed.length);
			// NO_WRAP keeps the result on one line with no newlines.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A server date ("yyyy-MM-dd HH:mm:ss"); null when it is empty or not a date. */
	public static Date parseDate(String text) {
		try {
			// A new formatter is made each call because SimpleDateFormat is not thread-safe.
			// Locale.US keeps the parsing independent of the device locale.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The value, or "" when the row does not have it. */
	public static String getJsonString(JSONObject row, String name) {
		// A name missing from the row gives "" instead of throwing, unlike getString.
		return row.optString(name, "");
	}

	public static boolean isEmulator() {
		// Any one of these build values marks an emulator. A device matching none of them passes.
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu");
	}

	public static String getErrorMessage(Context context, int code) {
		switch (code) {
		// -61 gets the same message as RUN_EMULATOR.
		case -61:
		case GSResponse.RUN_EMULATOR:
			return "GemStore SDK does not run on an emulator";
		default:
			return GSResponse.UNDEFINED_S;
		}
	}

	/**
	 * Each getter asks TelephonyManager anew and returns its value as it comes, which can be null,
	 * for example with no SIM.
	 */
	private static TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getSubscriberId(Context context) {
		return phone(context).getSubscriberId();
	}

	public static String getPhoneNumber(Context context) {
		return phone(context).getLine1Number();
	}

	public static String getSimCountryIso(Context context) {
		return phone(context).getSimCountryIso();
	}

	public static String getNetworkOperator(Context context) {
		return phone(context).getNetworkOperator();
	}

	public static String getNetworkOperatorName(Context context) {
		return phone(context).getNetworkOperatorName();
	}

	public static String getSimSerialNumber(Context context) {
		return phone(context).getSimSerialNumber();
	}

	public static String getVoiceMailNumber(Context context) {
		return phone(context).getVoiceMailNumber();
	}
}
