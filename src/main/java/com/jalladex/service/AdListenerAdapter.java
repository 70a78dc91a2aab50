/*
 * Receives ad lists from AdManager, from cache or from a URL, and restarts rotation on the
 * service's UI handler with the filtered list. Both callbacks take the same steps: they cancel the
 * pending rotation, swap in the new list, reset the index and start the top-activity poll.
 */
package com.jalladex.service;

import java.util.ArrayList;

import com.jalladex.adcache.AdManager;
import com.jalladex.adcache.AdWallListener;

final class AdListenerAdapter implements AdWallListener {
	AdListenerAdapter(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final void onCacheLoaded(ArrayList ads) {
		// Dropping the queued rotation first keeps two rotation chains from running once a new one
		// is posted below.
		service.uiHandler.removeCallbacks(service.rotateRunnable);
		ArrayList items = AdManager.filterTopAds(ads);
		// With an empty list, the shown list is kept, nothing is scheduled and the window stays as
		// it was.
		if (items.size() > 0) {
			service.adItems = items;
			service.isVisible = true;
			// RotateAdTask increments before showing, so with three items the first ad shown after
			// this reset is index 1.
			service.currentIndex = 0;
			
			service.uiHandler.post(service.rotateRunnable);
			service.uiHandler.postDelayed(service.topActivityChecker, 500);
		}
	}

	public final void onUrlLoaded(ArrayList ads) {
		service.uiHandler.removeCallbacks(service.rotateRunnable);
		ArrayList items = AdManager.filterTopAds(ads);
		if (items.size() > 0) {
			service.adItems = items;
			service.isVisible = true;
			service.currentIndex = 0;
			service.uiHandler.post(service.rotateRunnable);
			service.uiHandler.postDelayed(service.topActivityChecker, 500);
		}
	}
}
