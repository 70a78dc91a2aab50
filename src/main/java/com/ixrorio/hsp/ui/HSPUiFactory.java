package com.ixrorio.hsp.ui;

import com.ixrorio.hsp.ui.view.HSPWebViewContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each UI action to the class of the view that shows it. Every getUiUri call gives a new
 * HSPUiUri, so callers can tell their own launch apart by identity.
 */
public final class HSPUiFactory {
	/**
	 * Named as a string and loaded by reflection at launch, so that class must have a public
	 * constructor taking HSPUiUri.
	 */
	private static final String LINE_WELCOME_VIEW = "com.ixrorio.hsp.auth.login.line.view.LineWelcomeView";
	private static final Map<String, String> sViewClasses = new HashMap<String, String>();

	static {
		// the SDK's own actions; a LINE game welcomes and logs in through the LINE welcome view
		registerUiUri("webview", HSPWebViewContainer.class.getName());
		registerUiUri("auth.mapping", HSPWebViewContainer.class.getName());
		registerUiUri("auth.welcome", LINE_WELCOME_VIEW);
		registerUiUri("auth.login", LINE_WELCOME_VIEW);
	}

	private HSPUiFactory() {
	}

	/** Registers (or replaces) the view class of an action and returns a uri for it. */
	public static synchronized HSPUiUri registerUiUri(String action, String className) {
		// Replacing a class affects only uris made later; uris already made keep their class name.
		sViewClasses.put(action, className);
		return new HSPUiUri(action, className);
	}

	/** Null when no view is registered for the action. */
	public static synchronized HSPUiUri getUiUri(String action) {
		String className = sViewClasses.get(action);
		// A new uri on every call, even for the same action, so each launch gets its own
		// parameters and identity.
		return className == null ? null : new HSPUiUri(action, className);
	}
}
