package common.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public final class DeviceHelper {
	/** { width, height } in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** The network operator's name. */
	public static String getCarrier(Context context) {
		return telephony(context).getNetworkOperatorName();
	}

	/** The network operator's code (MCC and MNC). */
	public static String getOperator(Context context) {
		return telephony(context).getNetworkOperator();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
