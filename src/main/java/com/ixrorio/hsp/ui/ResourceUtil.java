package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The SDK's access to the game's activity and to the app's resources by name. A dotted name
 * ("hsp.common.close") is the resource named with its dots turned to underscores.
 */
public final class ResourceUtil {
	/**
	 * Null until initialize runs; every lookup by name throws before that.
	 */
	private static Activity sActivity;

	private ResourceUtil() {
	}

	/** Called by HSPCore.createInstance with the game's activity. */
	public static void initialize(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static Context getContext() {
		return sActivity == null ? null : sActivity.getApplicationContext();
	}

	/** Null when the app has no such string. */
	public static String getString(String name) {
		int id = getIdentifier(name, "string");
		// 0 is the identifier the platform gives for an unknown name.
		return id == 0 ? null : getContext().getString(id);
	}

	/** The layout inflated for the game's activity, or null when there is no such layout. */
	public static View getLayout(String name) {
		int id = getIdentifier(name, "layout");
		// Inflated with the activity so its theme applies. With no root, the layout_* attributes
		// of the layout's root are not applied.
		return id == 0 ? null : LayoutInflater.from(sActivity).inflate(id, null);
	}

	/** Null when the app has no such drawable. */
	public static Drawable getDrawable(String name) {
		int id = getIdentifier(name, "drawable");
		return id == 0 ? null : getContext().getResources().getDrawable(id);
	}

	private static int getIdentifier(String name, String type) {
		Context context = getContext();
		// "hsp.common.close" is looked up as "hsp_common_close" in the app's own package.
		return context.getResources().getIdentifier(name.replace('.', '_'), type, context.getPackageName());
	}
}
