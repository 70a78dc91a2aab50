package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hspls.util.DeviceInfoUtil;

public final class HSPUtil {
	private HSPUtil() {
	}

	public static String getUniqueDeviceID() {
		// ResourceUtil is initialized in HSPCore's constructor, so call this after
		// HSPCore.createInstance.
		return DeviceInfoUtil.getUdid(ResourceUtil.getContext());
	}

	public static String getHSPVersion() {
		return HSPVersion.getHSPPlatformVersion();
	}
}
