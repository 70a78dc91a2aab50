/*
 * Advances the shared ad index, wrapping past the end to 0 (size 3 gives 1, 2, 0), and asks the UI
 * handler to show that ad through message 4.
 */
package com.jalladex.service;

import android.os.Message;

final class RotateAdTask implements Runnable {
	RotateAdTask(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final void run() {
		service.currentIndex = service.currentIndex + 1;
		if (service.currentIndex >= service.adItems.size()) {
			service.currentIndex = 0;
		}
		Message msg = service.uiHandler.obtainMessage(4);
		msg.arg1 = service.currentIndex;
		msg.sendToTarget();
	}
}
