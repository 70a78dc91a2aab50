package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.MutexLock;

/**
 * Shows a launching alert on the UI thread and waits until the user closes it; the caller must
 * not be the UI thread.
 */
final class LncAlert {
	private LncAlert() {
	}

	static void showAndWait(final Activity activity, final String title, final String message) {
		final MutexLock lock = MutexLock.createLock();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable: back or an outside touch would close the dialog without
				// unlocking.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton(ResourceUtil.getString("hsp.common.close"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								lock.unlock();
								dialog.dismiss();
							}
						}).show();
			}
		});
		// Blocks until the close button unlocks; on the UI thread it would never return, as the
		// dialog needs that thread.
		lock.lock();
	}
}
