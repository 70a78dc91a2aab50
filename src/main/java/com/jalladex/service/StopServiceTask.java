/*
 * Marks the timeout and stops the service, so that onDestroy discounts the five minutes spent
 * waiting.
 */
package com.jalladex.service;

final class StopServiceTask implements Runnable {
	StopServiceTask(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final void run() {
		service.isOverTimeLimit = true;
		service.stopSelf();
	}
}
