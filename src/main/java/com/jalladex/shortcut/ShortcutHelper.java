package com.jalladex.shortcut;

import android.content.Context;
import android.content.Intent;

/**
 * TReceiver hands it every broadcast it gets, with null as the third argument. What it does with
 * them is not visible in the code, so it does nothing.
 */
public final class ShortcutHelper {
	public static void handleIntent(Context context, Intent intent, Object listener) {
	}
}
