package com.ixrorio.hsp.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class NetworkUtil {
	private NetworkUtil() {
	}

	public static String getNetworkOperatorName() {
		TelephonyManager manager = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Gives "" rather than null when the device offers no telephony service.
		return manager == null ? "" : manager.getNetworkOperatorName();
	}
}
