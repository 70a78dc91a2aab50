package com.ixrorio.hsp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the user closes a view launched by HSPUiLauncher.
 */
public final class ViewEventManager {
	public interface CloseViewEventListener {
		/** uri is the view the user closed, or null when the user closed all views. */
		void onCloseView(HSPUiUri uri);
	}

	// a listener may remove itself while it is being told
	private static final List<CloseViewEventListener> sListeners = new CopyOnWriteArrayList<CloseViewEventListener>();

	private ViewEventManager() {
	}

	/**
	 * A listener added twice is told twice.
	 */
	public static void addCloseViewEventListener(CloseViewEventListener listener) {
		sListeners.add(listener);
	}

	public static void removeCloseViewEventListener(CloseViewEventListener listener) {
		sListeners.remove(listener);
	}

	static void notifyCloseView(HSPUiUri uri) {
		// Iterates a snapshot: a listener added while telling waits for the next close, and one
		// removed meanwhile is still told this time.
		for (CloseViewEventListener listener : sListeners) {
			listener.onCloseView(uri);
		}
	}
}
