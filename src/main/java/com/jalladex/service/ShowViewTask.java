/*
 * On its first run, attaches floatView to the window manager with layoutParams; on later runs it
 * updates the layout, keeping isViewAdded in step.
 */
package com.jalladex.service;

final class ShowViewTask implements Runnable {
	ShowViewTask(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final void run() {
		if (service.isViewAdded) {
			service.windowManager.updateViewLayout(service.floatView, service.layoutParams);
		} else {
			service.windowManager.addView(service.floatView, service.layoutParams);
			service.isViewAdded = true;
		}
	}
}
