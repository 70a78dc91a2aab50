package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (an outside service): it keeps the sessions and events
 * in memory and sends nothing.
 */
public final class FlurryAgent {
	public static final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
	public static boolean reportLocation = true;
	public static boolean captureUncaughtExceptions = false;
	public static long continueSessionMillis = 10000;
	public static String versionName = null;
	private static Context s_kSessionContext = null;

	private FlurryAgent() {
	}

	public static void setReportLocation(boolean bReport) {
		reportLocation = bReport;
	}

	public static void setContinueSessionMillis(long lMillis) {
		continueSessionMillis = lMillis;
	}

	public static void setVersionName(String strVersion) {
		versionName = strVersion;
	}

	public static void setCaptureUncaughtExceptions(boolean bCapture) {
		captureUncaughtExceptions = bCapture;
	}

	public static synchronized void onStartSession(Context context, String strApiKey) {
		s_kSessionContext = context;
		sessions.add("start " + strApiKey + " " + versionName);
	}

	/** Ends the session the context started; a context without a session ends nothing. */
	public static synchronized void onEndSession(Context context) {
		if (s_kSessionContext != null && s_kSessionContext == context) {
			s_kSessionContext = null;
			sessions.add("end");
		}
	}

	public static void logEvent(String strEvent, Map<String, String> kParams) {
		events.add(new Object[] { strEvent, new HashMap<String, String>(kParams) });
	}
}
