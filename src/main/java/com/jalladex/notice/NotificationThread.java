package com.jalladex.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalladex.adwall.AdNotifyInfo;

/**
 * Acts on a tapped ad notification: opens the ad's url.
 */
public final class NotificationThread extends Thread {
	private final Context context;
	private final AdNotifyInfo info;

	public NotificationThread(Context context, AdNotifyInfo info) {
		this.context = context;
		this.info = info;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.content.url));
		// Started from a receiver's context, outside any task
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
