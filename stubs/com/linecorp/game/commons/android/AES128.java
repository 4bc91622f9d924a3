package com.linecorp.game.commons.android;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the LINE game commons AES-128 string cipher, which no registry serves: AES-128/CBC
 * with a key made from the app's package name and the caller's seed, a random IV in front of the
 * cipher text, all in Base64.
 */
public class AES128 {

	/** A 16-character key from any text: the text repeated until it fills 16 characters. */
	public static String generate16ByteKey(String key) {
		StringBuilder filled = new StringBuilder();
		while (filled.length() < 16) {
			filled.append(key);
		}
		return filled.substring(0, 16);
	}

	public static String encrypt(Context context, int seed, String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] sealed = cipher(context, seed, Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
		byte[] all = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, all, 0, iv.length);
		System.arraycopy(sealed, 0, all, iv.length, sealed.length);
		return Base64.encodeToString(all, Base64.NO_WRAP);
	}

	public static String decrypt(Context context, int seed, String text) throws Exception {
		byte[] all = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = cipher(context, seed, Cipher.DECRYPT_MODE, java.util.Arrays.copyOf(all, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
	}

	private static Cipher cipher(Context context, int seed, int mode, byte[] iv) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest((context.getPackageName() + ":" + seed).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
