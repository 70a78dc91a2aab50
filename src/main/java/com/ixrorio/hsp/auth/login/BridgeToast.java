package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The welcome toast shown after a login. Callable from any thread.
 */
public final class BridgeToast {
	private BridgeToast() {
	}

	public static void showToast(final Activity activity) {
		// Posted to the UI thread, where the Toast is built and shown.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(activity);
				toast.setView(ResourceUtil.getLayout("hsp_auth_bridge_toast"));
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}
}
