package com.ixrorio.hsp.auth.lnc;

/**
 * PLACEHOLDER of the platform core's LncInfoManager (reader of the launching info), only the two
 * addresses the Mashup transports read; the core's class replaces this file.
 */
public class LncInfoManager {
	/** ws://host:port/path of the LightHouse Mashup server; null when the game uses MRS. */
	public static String getLightHouseUrl() {
		return null;
	}

	/** "host:port" of the MRS Mashup server. */
	public static String getMrsServerUrl() {
		return null;
	}
}
