package com.ixrorio.hsp.auth.lnc;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the launching server's answer (HSPLaunchingService's map). Every getter gives its
 * default while no answer has been loaded. Flags are "Y" or "N".
 */
public final class LncInfoManager {
	private LncInfoManager() {
	}

	private static Object get(String key) {
		Map<String, Object> map = HSPLaunchingService.getLaunchingInfoMap();
		// Read on every call, so a reload is seen at once; no map at all reads like a missing key.
		return map == null ? null : map.get(key);
	}

	private static String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	private static long getLong(String key) {
		Object value = get(key);
		// A number sent as a string is not parsed and gives 0.
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	private static boolean isYes(String key) {
		// Case-insensitive; an absent flag or any other value is false.
		return "Y".equalsIgnoreCase(getString(key));
	}

	public static String getServiceDomain() {
		return getString("serviceDomain");
	}

	/** The server's time of this answer, 0 when absent. */
	public static long getCurrentTime() {
		return getLong("currentTime");
	}

	/** Base URL of the web login pages. */
	public static String getLoginServerUrl() {
		return getString("loginServerUrl");
	}

	/** "host:port" of the Silos login server. */
	public static String getSilosServerUrl() {
		return getString("silosServerUrl");
	}

	/** The Mashup server over WebSocket; null when the game uses the MRS transport. */
	public static String getLightHouseUrl() {
		return getString("lightHouseUrl");
	}

	/** "host:port" of the Mashup server over MRS. */
	public static String getMrsServerUrl() {
		return getString("mrsServerUrl");
	}

	/** In seconds; 0 leaves the configured interval. */
	public static int getHeartBeatInterval() {
		// Narrowed from long to int.
		return (int) getLong("heartBeatInterval");
	}

	public static boolean isEnforcedIdpLogin() {
		return isYes("ENFORCED_IDP_LOGIN");
	}

	public static boolean isHoldIdpLogin() {
		return isYes("HOLD_IDP_LOGIN");
	}

	public static boolean isLoginable() {
		// Defaults to true: only an explicit "N" forbids, unlike the isYes flags, which default to
		// false.
		return !"N".equalsIgnoreCase(getString("loginable"));
	}

	public static boolean isPlayable() {
		return !"N".equalsIgnoreCase(getString("playable"));
	}

	/** Launching state, "00" when the service runs normally. */
	public static String getState() {
		String state = getString("state");
		// A missing state reads as the normal one.
		return state == null ? "00" : state;
	}

	public static String getStateMessage() {
		return getString("stateMessage");
	}

	public static boolean useRootingDetection() {
		return isYes("useRootingDetection");
	}

	public static boolean isPlayableOnRootedPhone() {
		return isYes("playableOnRootedPhone");
	}

	public static boolean useHackingDetection() {
		return isYes("useHackingDetection");
	}

	public static boolean isPlayableOnHackedPhone() {
		return isYes("playableOnHackedPhone");
	}

	public static boolean useBluestackDetection() {
		return isYes("useBluestackDetection");
	}

	public static boolean isPlayableOnBluestackPhone() {
		return isYes("playableOnBluestackPhone");
	}

	/** Channel of an identity provider ("line"), from idpInfo; null when not handed out. */
	@SuppressWarnings("unchecked")
	public static LncIdpInfo getIdpInfo(String idp) {
		Object idpInfo = get("idpInfo");
		if (!(idpInfo instanceof Map)) {
			return null;
		}
		Object info = ((Map<String, Object>) idpInfo).get(idp);
		// An entry that is not a map gives null, like a missing one.
		return info instanceof Map ? LncIdpInfo.createIntance((Map<String, Object>) info) : null;
	}

	/** The launching notices, each a map with "title" and "message". */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getNotices() {
		Object notices = get("lncNotices");
		// The server's own list is returned; its elements are cast unchecked, so they are not
		// verified here.
		return notices instanceof List ? (List<Map<String, Object>>) notices : Collections.<Map<String, Object>>emptyList();
	}

	/** Address of one of the game's servers ("GAMESVR"), from serverInfos. */
	@SuppressWarnings("unchecked")
	public static String getServerAddress(String name) {
		Object servers = get("serverInfos");
		// An address that is not a String throws ClassCastException here.
		return servers instanceof Map ? (String) ((Map<String, Object>) servers).get(name) : null;
	}
}
