/*
 * Computes a hex MD5 of a file and undoes a pairwise XOR encoding applied in 20-byte blocks. Each
 * decode entry point reads up to 20 bytes at a time into a fresh buffer, decodes that block, and
 * appends or writes the 20-byte result in order. Errors are printed and swallowed, so callers get
 * whatever was produced before the error.
 */
package com.nhncorp.mobilesec.litmus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigestUtil {
	public Map packageNames = new HashMap();
	public List processNames = new ArrayList();

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	DigestUtil() {
	}

	/**
	 * Returns 32 lowercase hex characters, or an empty string if the file cannot be opened or
	 * read, because hex is appended only after the whole file has been digested.
	 */
	public static String md5File(String file) {

		StringBuilder sb = new StringBuilder();
		MessageDigest digest = null;
		FileInputStream fis = null;

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		File f = new File(file);

		byte[] buffer = new byte[8192];
		int len = 0;
		try {
			fis = new FileInputStream(f);
			while ((len = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}

			byte[] messageDigest = digest.digest();

			for (int i = 0; i < messageDigest.length; ++i) {
				// Masking turns a signed byte into 0..255, so byte -1 prints as "ff" and not
				// "ffffffff".
				sb.append(String.format("%02x", (0xFF & messageDigest[i])));
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static String decodeString(String data) {

		// getBytes uses the platform default charset, so the bytes decoded depend on it.
		InputStream in = new ByteArrayInputStream(data.getBytes());
		int len = 20;
		byte[] inb = new byte[len];
		StringBuilder sb = new StringBuilder();

		try {
			while (in.read(inb) != -1) {
				sb.append(new String(xorDecodeChunk(inb)));
				// A fresh zeroed buffer keeps a short last read from reusing the previous block's
				// tail bytes.
				inb = new byte[len];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String decodeStream(InputStream in) {

		int len = 20;
		byte[] inb = new byte[len];
		StringBuilder sb = new StringBuilder();
		try {
			while (in.read(inb) != -1) {
				sb.append(new String(xorDecodeChunk(inb)));
				inb = new byte[len];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public static String decodeStreamTo(InputStream in, OutputStream out) {

		int len = 20;
		byte[] inb = new byte[len];
		StringBuilder sb = new StringBuilder();
		try {
			while (in.read(inb) != -1) {
				out.write(xorDecodeBytes(inb));
				inb = new byte[len];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	/**
	 * Even positions are copied, and each odd one is XORed with the byte before it, which is the
	 * previous input byte. For example, 0x41, 0x03 gives 0x41, 0x42. Input must fit tmp's 20
	 * bytes, and the output is always 20 bytes, with zeros past the input.
	 */
	private static String xorDecodeChunk(byte[] chunk) {

		String res = "";

		int idx = 0;
		byte[] tmp = new byte[20];

		for (byte cur : chunk) {
			if (idx % 2 == 0) {
				tmp[idx] = cur;
			} else {
				tmp[idx] = (byte) (cur ^ tmp[idx - 1]);
			}
			idx++;
		}

		res = new String(tmp, 0, tmp.length);

		return res;
	}
	
	private static byte[] xorDecodeBytes(byte[] chunk) {

		int idx = 0;
		byte[] tmp = new byte[20];

		for (byte cur : chunk) {
			if (idx % 2 == 0) {
				tmp[idx] = cur;
			} else {
				tmp[idx] = (byte) (cur ^ tmp[idx - 1]);
			}
			idx++;
		}

		return tmp;
	}

}
