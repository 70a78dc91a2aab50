/*
 * Opens the ad on screen when the floating strip is tapped, by passing the item at the service's
 * current index to AdClickHandler.
 */
package com.jalladex.service;

import android.view.View;

import com.jalladex.adwall.AdWallItem;
import com.jalladex.adclick.AdClickHandler;

final class AdClickListener implements View.OnClickListener {
	AdClickListener(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final void onClick(View view) {
		AdClickHandler.create(service, (AdWallItem) service.adItems.get(service.currentIndex)).execute();
	}
}
