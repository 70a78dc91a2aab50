package com.ixrorio.hsp.core;

import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;

/**
 * Hands a result to its handler on the UI thread.
 */
public final class HandlerDelegator {
	private HandlerDelegator() {
	}

	public static void delegateEventHolder(HSPResHandler handler, Object context, HSPResult result) {
		delegateEventHolder(handler, context, result, null);
	}

	public static void delegateEventHolder(final HSPResHandler handler, final Object context, final HSPResult result,
			final byte[] data) {
		// With no handler the result is dropped.
		if (handler == null) {
			return;
		}
		// Always posted, so onReceive runs later even when called from the UI thread, never inside
		// the caller's stack.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onReceive(context, result, data);
			}
		});
	}
}
