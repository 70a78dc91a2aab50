package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the result of an asynchronous SDK call on the UI thread (see HandlerDelegator).
 */
public interface HSPResHandler {
	/**
	 * data is null when the result was delegated without a payload.
	 */
	void onReceive(Object context, HSPResult result, byte[] data);
}
