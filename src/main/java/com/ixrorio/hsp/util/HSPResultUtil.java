package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The text shown to the user for a failed result.
 */
public final class HSPResultUtil {
	private HSPResultUtil() {
	}

	public static String getErrorMessage(HSPResult result) {
		String name;
		switch (result.getCode()) {
		// Codes with the top bit set are negative ints; the hex labels match that same value from
		// getCode.
		case 0x81000006:
			name = "hsp.auth.login.hid.alert.punish";
			break;
		case 0x81000005:
			name = "hsp.auth.login.hid.alert.withdraw";
			break;
		case 0x81000067:
			name = "hsp.auth.login.hid.alert.alreadymapped";
			break;
		case 4097:
			name = "hsp.common.error.server.network";
			break;
		case 4098:
			name = "hsp.common.error.server.timeout";
			break;
		case 4101:
			name = "hsp.common.error.client.notinitialized";
			break;
		case 16389:
			name = "hsp.common.error.login.usercanceled";
			break;
		default:
			// Any code not listed above gets the unknown server error text.
			name = "hsp.common.error.server.unknown";
			break;
		}
		// Null when the app lacks the string.
		return ResourceUtil.getString(name);
	}
}
