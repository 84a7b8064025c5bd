/*
 * Static helpers for hashing and keys: an MD5 hex digest, a repeating-key XOR, a device string and
 * two numeric strings built from hash codes. getProviderKey chains them in order: device string,
 * its MD5, XOR with the caller's key, hash code, MD5 of that number, then its absolute hash code.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class UtilsCrypt {

	public static String MD5Hash(String text) {

		StringBuffer hexString = new StringBuffer();

		try {

			MessageDigest md5 = MessageDigest.getInstance("md5");

			md5.reset();
			md5.update(text.getBytes());

			byte[] messageDigest = md5.digest();

			for (int i = 0; i < messageDigest.length; i++) {

				// Bytes below 0x10 get a leading zero, e.g. 0x0a becomes "0a", keeping two hex
				// digits per byte.
				if ((messageDigest[i] & 0xFF) < 0x10)
					hexString.append("0" + Integer
							.toHexString((0xFF & messageDigest[i])));
				else
					hexString.append(Integer
							.toHexString(0xFF & messageDigest[i]));
			}

		} catch (Exception e) {

			// If the digest can't be created, the exception text is returned in place of a hash.
			return (e.toString());
		}

		return hexString.toString();

	}

	public static String CryptXOR(String _source, String _key) {

		byte[] res = new byte[_source.length()];

		byte[] source = _source.getBytes();
		byte[] key = _key.getBytes();

		for (int i = 0; i < source.length; i++) {

			// The key repeats: with a 3-byte key, source byte 4 uses key byte 1. A non-empty
			// source with an empty key throws ArithmeticException.
			res[i] = (byte) (source[i] ^ key[i % key.length]);

		}

		return new String(res);

	}

	public static String getKeyDevice(Context ctx) {

		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String result = androidId + Build.PRODUCT + Build.CPU_ABI;

		if (result.equals("")) {
			result = "234230586932058909742530";
		}

		return result;
	}

	public static String getProviderKey(Context ctx, String key) {

		Integer preKey = CryptXOR(MD5Hash(getKeyDevice(ctx)), key).hashCode();

		Integer result = Math.abs(MD5Hash(preKey.toString()).hashCode());

		return result.toString();

	}

	public static String getProviderRequest() {

		Long ms = System.currentTimeMillis();

		// Long.hashCode XORs the high and low 32 bits of the current time.
		Integer k = Math.abs(ms.hashCode());

		return k.toString();

	}

}
