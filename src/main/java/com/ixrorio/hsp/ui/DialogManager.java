package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The SDK's progress and alert dialogs over the game's activity. Callable from any thread; the
 * dialogs are shown on the UI thread.
 */
public final class DialogManager {
	/**
	 * Touched only in runnables on the UI thread, so it needs no lock.
	 */
	private static ProgressDialog sProgressDialog;

	private DialogManager() {
	}

	/** Shows the progress dialog unless it is showing already. */
	public static void showProgressDialog(final boolean cancelable) {
		// ResourceUtil.initialize must have set the activity first, or this throws.
		final Activity activity = ResourceUtil.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dismissed or never-shown dialog is replaced. A showing one is kept, so
				// repeated calls don't stack dialogs.
				if (sProgressDialog == null || !sProgressDialog.isShowing()) {
					// Indeterminate. cancelable lets the back key close it.
					sProgressDialog = ProgressDialog.show(activity, null,
							ResourceUtil.getString("hsp.common.progress.message"), true, cancelable);
				}
			}
		});
	}

	public static void hideProgressDialog() {
		ResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sProgressDialog != null) {
					sProgressDialog.dismiss();
					// Cleared so the next show builds a new dialog.
					sProgressDialog = null;
				}
			}
		});
	}

	/** An alert with the SDK's own OK and cancel texts. */
	public static void showAlertDialogWithOkCancelButton(String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showAlertDialogWithOkCancelButton(message, ResourceUtil.getString("hsp.common.alert.positive.button"), okListener,
				ResourceUtil.getString("hsp.common.alert.negative.button"), cancelListener);
	}

	/** Not cancelable: it closes only through one of its two buttons. */
	public static void showAlertDialogWithOkCancelButton(final String message, final String ok,
			final DialogInterface.OnClickListener okListener, final String cancel,
			final DialogInterface.OnClickListener cancelListener) {
		final Activity activity = ResourceUtil.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A missing title string leaves the alert without a title.
				new AlertDialog.Builder(activity)
						.setTitle(ResourceUtil.getString("hsp.common.alert.title"))
						.setMessage(message)
						.setPositiveButton(ok, okListener)
						.setNegativeButton(cancel, cancelListener)
						.setCancelable(false)
						.show();
			}
		});
	}
}
