package com.nhncorp.mobilesec.litmus;

import android.util.Base64;

/**
 * Base64 of the pattern downloads and of the log form values
 */
final class Base64Codec {
	/**
	 * TRUE if the bytes hold only Base64 characters, padding and white space
	 */
	public static boolean isBase64(byte[] data) {
		for (byte b : data) {
			if (!(b >= 'A' && b <= 'Z') && !(b >= 'a' && b <= 'z') && !(b >= '0' && b <= '9')
					&& b != '+' && b != '/' && b != '=' && b != ' ' && b != '\r' && b != '\n' && b != '\t') {
				return false;
			}
		}
		return true;
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
