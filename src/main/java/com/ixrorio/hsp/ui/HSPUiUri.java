package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * A view of the SDK to launch: its action, the class of the view registered for it, and the
 * parameters the caller sets for that launch ("_"-prefixed ones are read by HSPUiLauncher).
 */
public class HSPUiUri {
	private final String mAction;
	private final String mClassName;
	/**
	 * Set on the caller's thread and read on the UI thread, hence the synchronized access.
	 */
	private final Map<String, String> mParameters = new HashMap<String, String>();

	/**
	 * Package-private: uris come from HSPUiFactory.
	 */
	HSPUiUri(String action, String className) {
		mAction = action;
		mClassName = className;
	}

	public String getAction() {
		return mAction;
	}

	String getClassName() {
		return mClassName;
	}

	public synchronized void setParameter(String name, String value) {
		mParameters.put(name, value);
	}

	/** Null when the parameter was not set. */
	public synchronized String getParameter(String name) {
		return mParameters.get(name);
	}

	@Override
	public String toString() {
		// Parameters are left out, so two uris of one action print alike.
		return "HSPUiUri[" + mAction + "]";
	}
}
