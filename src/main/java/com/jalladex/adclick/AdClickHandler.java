package com.jalladex.adclick;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalladex.adwall.AdWallItem;

/**
 * Acts on a tapped strip ad: opens its url.
 */
public final class AdClickHandler {
	private final Context context;
	private final AdWallItem item;

	private AdClickHandler(Context context, AdWallItem item) {
		this.context = context;
		this.item = item;
	}

	public static AdClickHandler create(Context context, AdWallItem item) {
		return new AdClickHandler(context, item);
	}

	public final void execute() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
		// Started from the service, outside any task
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
