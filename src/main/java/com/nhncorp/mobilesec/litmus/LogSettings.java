/*
 * Builds and posts detection reports for the checks in this package. sendLog and sendAppReport
 * first test the report type against the static typeFlags mask and stop when its bit is clear. If
 * it is set, buildParams collects the device and app fields enabled in the static logFlags mask
 * and the report-specific fields are added. Each value is passed through XorCipher.xor and
 * Base64Codec.encode, and postForm sends the list as a URL-encoded form to serverUrl. Both masks
 * start at zero, so nothing is sent until setTypeFlags is called, and only TYPE is sent until
 * setLogFlags is called.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Litmus the log related class
 *
 *
 */
public final class LogSettings {
	/**
	 * Every report from postForm is posted to this endpoint.
	 */
	private static String serverUrl = "http://log-server.example/litmus/log.nhn";
	/**
	 * Bit mask of Litmus.Log_Opt values that selects which fields buildParams adds; shared by
	 * every report.
	 */
	private static int logFlags = 0;
	/**
	 * Bit mask of Litmus.Log_Func_Opt values that isTypeEnabled checks before any report is built.
	 */
	private static int typeFlags = 0;

	/**
	 * Adds one pair per enabled logFlags bit, in a fixed order. Most fields send "*" in place of a
	 * null value, and the ID field sends 64 asterisks instead.
	 */
	private static List buildParams(Context ctx) {
		List nameValuePairs = new ArrayList();

		// A bit counts as set when the masked result is positive, so flags=0 adds no fields.
		if ((logFlags & Litmus.Log_Opt.OPT_LITVER) > 0) {
			String verInfo = String.valueOf(Litmus.getVersion());
			byte[] base64VerInfo = Base64Codec.encode(XorCipher.xor(verInfo
					.getBytes()));
			nameValuePairs
					.add(new BasicNameValuePair("LITVER", new String(
							base64VerInfo)));
		}

		if ((logFlags & Litmus.Log_Opt.OPT_APPNAME) > 0) {
			PackageManager pm = ctx.getPackageManager();
			String name = null;

			if (pm == null) {
				name = null;
			} else {
				final ApplicationInfo applicationInfo = ctx
						.getApplicationInfo();

				if (applicationInfo != null) {
					name = applicationInfo.loadLabel(pm).toString();
				} else {
					name = null;
				}
			}

			// The app label is URL-encoded before it is scrambled. No other field in this method
			// is URL-encoded.
			try {
				name = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}

			if (name == null) {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor("*".getBytes()));
				nameValuePairs.add(new BasicNameValuePair("APPNAME",
						new String(base64Value)));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor(name.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("APPNAME",
						new String(base64Value)));
			}
		}

		if ((logFlags & Litmus.Log_Opt.OPT_PATVER) > 0) {
			String patchver = LitmusUpdater.stateId;

			// When stateId is null, this pair is added with a null value and is not passed through
			// XorCipher and Base64Codec.
			if (patchver == null) {
				nameValuePairs.add(new BasicNameValuePair("PATVER", patchver));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor(patchver.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("PATVER", new String(
						base64Value)));
			}
		}

		if ((logFlags & Litmus.Log_Opt.OPT_PACKAGENAME) > 0) {
			String pckName = ctx.getPackageName();

			if (pckName == null) {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor("*".getBytes()));
				nameValuePairs.add(new BasicNameValuePair("PACKAGENAME",
						new String(base64Value)));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor(pckName.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("PACKAGENAME",
						new String(base64Value)));
			}
		}

		if ((logFlags & Litmus.Log_Opt.OPT_OSVER) > 0) {
			String osVer = android.os.Build.VERSION.RELEASE;

			if (osVer == null) {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor("*".getBytes()));
				nameValuePairs.add(new BasicNameValuePair("OSVER", new String(
						base64Value)));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor(osVer.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("OSVER", new String(
						base64Value)));
			}
		}

		if ((logFlags & Litmus.Log_Opt.OPT_CONTRYCODE) > 0) {
			TelephonyManager tpm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = null;

			if (tpm != null) {
				countryCode = tpm.getSimCountryIso();
			}

			if (countryCode == null) {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor("*".getBytes()));
				nameValuePairs.add(new BasicNameValuePair("CONTRYCODE",
						new String(base64Value)));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor(countryCode
						.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("CONTRYCODE",
						new String(base64Value)));
			}
		}

		if ((logFlags & Litmus.Log_Opt.OPT_DEVICEMODEL) > 0) {
			String model = android.os.Build.MODEL;

			if (model == null) {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor("*".getBytes()));
				nameValuePairs.add(new BasicNameValuePair("DEVICEMODEL",
						new String(base64Value)));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher.xor(model.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("DEVICEMODEL",
						new String(base64Value)));
			}
		}

		if ((logFlags & Litmus.Log_Opt.OPT_ID) > 0) {
			String deviceHash = getDeviceHash(ctx);

			// Sixty-four asterisks match the length of a full SHA-256 digest in hex (32 bytes, two
			// digits each).
			if (deviceHash == null) {
				byte[] base64Value = Base64Codec
						.encode(XorCipher
								.xor("****************************************************************"
										.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("ID", new String(
						base64Value)));
			} else {
				byte[] base64Value = Base64Codec.encode(XorCipher
						.xor(deviceHash.getBytes()));
				nameValuePairs.add(new BasicNameValuePair("ID", new String(
						base64Value)));
			}
		}

		return nameValuePairs;
	}
	
	/**
	 * Hashes the telephony device ID joined with the ANDROID_ID setting using SHA-256. Returns
	 * null only when the JVM has no SHA-256 provider.
	 */
	private static String getDeviceHash(Context ctx) {
		TelephonyManager tpm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tpm.getDeviceId();
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String hashValue = null;
		MessageDigest md;
		
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			return hashValue;
		}

		StringBuilder builder = new StringBuilder();
		// StringBuilder appends a null ID as the text "null", so a missing device ID still gives a
		// hash.
		builder.append(deviceId).append(androidId);

		// The signum of 1 makes the digest a positive number, and toString(16) drops leading
		// zeros. A digest that starts with byte 0x0a therefore gives a hex string starting with
		// "a", 63 characters long.
		hashValue = new BigInteger(1, md.digest(builder.toString().getBytes()))
				.toString(16);

		return hashValue;
	}
	
	/**
	 * Maps activity codes to typeFlags bits: 1 root, 2 cheat, 3 emulator, 4 adb, 5 BlueStacks. Any
	 * other code returns false and is never sent.
	 */
	private static boolean isTypeEnabled(int type) {
		boolean match = false;

		if (type == 1) {
			if ((typeFlags & Litmus.Log_Func_Opt.OPT_CHECK_ROOT) > 0) {
				match = true;
			}
		} else if (type == 2) {
			if ((typeFlags & Litmus.Log_Func_Opt.OPT_CHECK_CHEAT) > 0) {
				match = true;
			}
		} else if (type == 3) {
			if ((typeFlags & Litmus.Log_Func_Opt.OPT_CHECK_AVD) > 0) {
				match = true;
			}
		} else if (type == 4) {
			if ((typeFlags & Litmus.Log_Func_Opt.OPT_CHECK_ADB) > 0) {
				match = true;
			}
		} else if (type == 5) {
			if ((typeFlags & Litmus.Log_Func_Opt.OPT_CHECK_BLUESTACKS) > 0) {
				match = true;
			}
		} else if (type == 6 || type == 7) {
			// Codes 6 and 7 both come from checkMobizen (process rule and app rule) and share one
			// bit.
			if ((typeFlags & Litmus.Log_Func_Opt.OPT_CHECK_MOBIZEN) > 0) {
				match = true;
			}
		}

		return match;
	}

	/**
	 * Sets the types of logs to be sent to server
	 * 
	 * @param types
	 *            bit mask of enabled log types
	 */
	public static void setTypeFlags(int types) {
		// Replaces the whole mask, so a call with 0 turns off every report.
		typeFlags = types;
	}

	/**
	 * Sets the log of data to be sent to server
	 * 
	 * @param flags
	 *            bit mask of log fields to include
	 */
	public static void setLogFlags(int flags) {
		// Takes effect for the next report built, since buildParams reads this field each time.
		logFlags = flags;
	}

	/**
	 * Send activity log to server
	 * 
	 * @param ctx
	 *            android application context
	 * @param type
	 *            activity type
	 */
	public static void sendLog(Context ctx, int type) {
		// Returning here, before buildParams, avoids the telephony and package lookups for
		// disabled types.
		if (isTypeEnabled(type) == false) {
			return;
		}

		List nameValuePairs = buildParams(ctx);

		// The type is sent as its decimal text, for example code 4 as the bytes of "4", and is
		// always the last pair.
		byte[] base64input = Base64Codec.encode(XorCipher.xor(String.valueOf(type).getBytes()));
		nameValuePairs.add(new BasicNameValuePair("TYPE", new String(
				base64input)));

		postForm(nameValuePairs);
	}

	/**
	 * Send activity log to server
	 * 
	 * @param ctx
	 *            android application context
	 * @param type
	 *            activity type (not used, always reported as 2)
	 * @param appnames
	 *            APPNAME field list
	 * @param pkgnames
	 *            PACKAGENAME field list
	 * @param md5sums
	 *            MD5 field list
	 */
	public static void sendAppReport(Context ctx, int type,
			ArrayList appnames, ArrayList pkgnames, ArrayList md5sums) {
		// The type argument is ignored: the cheat bit gates this report and TYPE is always 2.
		if (isTypeEnabled(2) == false) {
			return;
		}

		List nameValuePairs = buildParams(ctx);

		// When all three lists are null, the report carries only the common fields and TYPE.
		if (appnames == null && pkgnames == null && md5sums == null) {

		} else {
			// a missing list is sent as an empty field
			if (appnames == null) {
				appnames = new ArrayList();
			}
			if (pkgnames == null) {
				pkgnames = new ArrayList();
			}
			if (md5sums == null) {
				md5sums = new ArrayList();
			}

			// Each element is followed by "^", so ["a","b"] gives "a^b^" and an empty list gives
			// an empty string. The three lists are joined separately and are not checked for equal
			// length.
			StringBuilder builder = new StringBuilder();
			for (Iterator iter = appnames.iterator(); iter.hasNext();) {
				String appname = (String) iter.next();
				builder.append(appname).append("^");
			}

			String data = null;

			// Only the app names are URL-encoded. If the charset is rejected, the raw joined text
			// is sent instead.
			try {
				data = URLEncoder.encode(builder.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				data = builder.toString();
			}

			byte[] base64input = Base64Codec.encode(XorCipher.xor(data.getBytes()));
			nameValuePairs.add(new BasicNameValuePair("AppName", new String(
					base64input)));

			builder = new StringBuilder();
			for (Iterator iter = pkgnames.iterator(); iter.hasNext();) {
				String packagename = (String) iter.next();
				builder.append(packagename).append("^");
			}

			base64input = Base64Codec.encode(XorCipher.xor(builder.toString()
					.getBytes()));
			nameValuePairs.add(new BasicNameValuePair("PackageName",
					new String(base64input)));

			builder = new StringBuilder();
			for (Iterator iter = md5sums.iterator(); iter.hasNext();) {
				String md5 = (String) iter.next();
				builder.append(md5).append("^");
			}

			base64input = Base64Codec.encode(XorCipher.xor(builder.toString()
					.getBytes()));
			nameValuePairs.add(new BasicNameValuePair("Md5",
					new String(base64input)));
		}

		byte[] base64input = Base64Codec.encode(XorCipher.xor(String.valueOf(
				2).getBytes()));
		nameValuePairs.add(new BasicNameValuePair("TYPE", new String(
				base64input)));

		postForm(nameValuePairs);
	}

	/**
	 * Sends a synchronous POST, so the calling thread waits until a response arrives or an
	 * exception ends the request. Returns true only when the response has an entity. Every
	 * exception is swallowed and gives false, and the callers in this class ignore the result.
	 */
	private static boolean postForm(List nameValuePairs) {
		boolean ret = false;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(serverUrl);

		try {
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs);
			post.setEntity(entity);

			final HttpResponse response = client.execute(post);

			if (response.getEntity() != null) {
				ret = true;
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			// A new client is made on each call, and shutting down its connection manager here
			// releases its connections whether or not the request failed.
			client.getConnectionManager().shutdown();
		}

		return ret;
	}
}
