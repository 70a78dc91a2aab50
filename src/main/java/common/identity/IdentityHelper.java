package common.identity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device identifiers; each is "" where the device does not give it (no permission, no SIM).
 */
public final class IdentityHelper {
	/** { subscriber id, SIM serial, device id }. */
	public static String[] getIdentifiers(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String[] ids = new String[] { "", "", "" };
		try {
			ids[0] = text(tm.getSubscriberId());
			ids[1] = text(tm.getSimSerialNumber());
			ids[2] = text(tm.getDeviceId());
		} catch (SecurityException e) {
		}
		return ids;
	}

	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return text(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** The active network's type name, e.g. WIFI or MOBILE; "" when offline. */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
