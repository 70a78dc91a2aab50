package com.ixrorio.hsp.core;

/**
 * State of the SDK's connection to the platform. A login locks it when it starts; the login ends
 * by setting its final state with unlock.
 */
public enum HSPInternalState {
	HSP_STATE_INITIALIZED, HSP_STATE_INVALID, HSP_STATE_UNAVAILABLE, HSP_STATE_LNC_ONLINE, HSP_STATE_HSPLS_ONLINE,
	HSP_STATE_MASHUP_ONLINE, HSP_STATE_MASHUP_OFFLINE;

	/**
	 * Both fields are guarded by the class monitor that every static synchronized method here
	 * takes.
	 */
	private static HSPInternalState sCurrentState = HSP_STATE_INITIALIZED;
	private static boolean sLocked = false;

	public static synchronized HSPInternalState getCurrentState() {
		return sCurrentState;
	}

	/**
	 * Leaves the lock as it is. Only setCurrentStateWithUnlock releases it.
	 */
	public static synchronized void setCurrentState(HSPInternalState state) {
		sCurrentState = state;
	}

	public static synchronized void setCurrentStateWithUnlock(HSPInternalState state) {
		sCurrentState = state;
		sLocked = false;
	}

	/** Returns false when the state is already locked by another login. */
	public static synchronized boolean lock() {
		// Test and set happen under one monitor, so of two logins starting together exactly one
		// gets true.
		if (sLocked) {
			return false;
		}
		sLocked = true;
		return true;
	}

	public static synchronized boolean isLock() {
		return sLocked;
	}

	public static synchronized boolean isOnline() {
		// Only the Mashup online state counts. LNC or HSPLS online still give false.
		return sCurrentState == HSP_STATE_MASHUP_ONLINE;
	}
}
