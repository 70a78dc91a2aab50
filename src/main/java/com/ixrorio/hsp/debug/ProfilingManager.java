package com.ixrorio.hsp.debug;

import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long the named steps of the SDK take and logs it.
 */
public final class ProfilingManager {
	private static final String TAG = "ProfilingManager";
	private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

	private ProfilingManager() {
	}

	public static synchronized void startTimeMeasure(String name) {
		// Starting a name again replaces its start time.
		sStartTimes.put(name, System.currentTimeMillis());
	}

	public static synchronized void endTimeMeasure(String name) {
		// Removed, so a second end, or an end without a start, logs nothing. Times are wall clock,
		// so a clock change skews them.
		Long start = sStartTimes.remove(name);
		if (start != null) {
			Log.d(TAG, name + ": " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
