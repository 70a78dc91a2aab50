package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorio.hsp.R;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SDK's views. Each launched view is hosted in its own full-screen dialog over the game's
 * activity, inside the shell layout hsp_main_land (top bar with title and close button, content,
 * and a "back to game" bar); the view launched last is in front. Uri parameters read here:
 * "_closecurrentview" ("true": the front view is closed first), "_topbarShow" / "_gnbShow"
 * ("false": that bar is hidden), "_title" (the top bar's title).
 * <p>
 * The user closes the front view with the back key or the close button (ViewEventManager is told
 * its uri), or all views with "back to game" (told null). closeView and closeAllViews close
 * without telling.
 */
public final class HSPUiLauncher {
	private static final String TAG = "HSPUiLauncher";
	private static final HSPUiLauncher sInstance = new HSPUiLauncher();

	private static final class ShownView {
		final ContentViewContainer view;
		final Dialog dialog;

		ShownView(ContentViewContainer view, Dialog dialog) {
			this.view = view;
			this.dialog = dialog;
		}
	}

	// front view last; used on the UI thread only
	private final List<ShownView> mShownViews = new ArrayList<ShownView>();

	private HSPUiLauncher() {
	}

	public static HSPUiLauncher getInstance() {
		return sInstance;
	}

	/**
	 * Callable from any thread; the view is built and shown later on the UI thread.
	 */
	public void launch(final HSPUiUri uri) {
		ResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(uri);
			}
		});
	}

	/** Closes every shown view launched with uri. */
	public void closeView(final HSPUiUri uri) {
		ResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Iterates a copy because dismiss removes from the list.
				for (ShownView shown : new ArrayList<ShownView>(mShownViews)) {
					// Compared by identity, not action: another launch of the same action stays
					// open.
					if (shown.view.getUri() == uri) {
						dismiss(shown);
					}
				}
				// Resumed even when the closed view was not in front.
				resumeFrontView();
			}
		});
	}

	public void closeAllViews() {
		ResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissAll();
			}
		});
	}

	private void show(HSPUiUri uri) {
		Log.d(TAG, "launch: " + uri);
		// The front view is closed before the new one is built, even when building then fails.
		if ("true".equals(uri.getParameter("_closecurrentview")) && !mShownViews.isEmpty()) {
			dismiss(mShownViews.get(mShownViews.size() - 1));
		}

		ContentViewContainer view;
		try {
			// Any failure to find or construct the class ends up here.
			view = (ContentViewContainer) Class.forName(uri.getClassName()).getConstructor(HSPUiUri.class).newInstance(uri);
		} catch (Exception e) {
			Log.e(TAG, "cannot create the view of " + uri, e);
			// a view that cannot open counts as closed, so whoever waits for it goes on
			ViewEventManager.notifyCloseView(uri);
			return;
		}

		Activity activity = ResourceUtil.getActivity();
		// hsp_main_land must exist in the app; getLayout gives null otherwise.
		View shell = ResourceUtil.getLayout("hsp_main_land");
		((ViewGroup) shell.findViewById(R.id.hsp_main_content)).addView(view.getContentView());
		if ("false".equals(uri.getParameter("_topbarShow"))) {
			shell.findViewById(R.id.hsp_main_topbar).setVisibility(View.GONE);
		}
		if ("false".equals(uri.getParameter("_gnbShow"))) {
			shell.findViewById(R.id.hsp_main_gnb).setVisibility(View.GONE);
		}
		((TextView) shell.findViewById(R.id.hsp_topbar_title)).setText(uri.getParameter("_title"));

		// A fresh dialog per view. This entry is what the listeners below close.
		final ShownView shown = new ShownView(view, new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen));
		shell.findViewById(R.id.hsp_topbar_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closedByUser(shown);
			}
		});
		// Closes every view, then tells listeners null once for all of them.
		shell.findViewById(R.id.hsp_main_gnb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAll();
				ViewEventManager.notifyCloseView(null);
			}
		});
		// The back key cancels the dialog, which counts the same as the close button.
		shown.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				closedByUser(shown);
			}
		});
		shown.dialog.setContentView(shell);
		shown.dialog.show();
		// Added only after show, so the list holds only shown dialogs. The new view is then
		// resumed as the front.
		mShownViews.add(shown);
		view.onResume();
	}

	private void closedByUser(ShownView shown) {
		// The view may already be gone (closeView, closeAllViews or a queued click); then
		// listeners are not told a second time.
		if (mShownViews.contains(shown)) {
			dismiss(shown);
			ViewEventManager.notifyCloseView(shown.view.getUri());
			resumeFrontView();
		}
	}

	private void dismiss(ShownView shown) {
		mShownViews.remove(shown);
		shown.dialog.dismiss();
	}

	private void dismissAll() {
		while (!mShownViews.isEmpty()) {
			// Works from the front back, so views close in the reverse order of launching.
			dismiss(mShownViews.get(mShownViews.size() - 1));
		}
	}

	private void resumeFrontView() {
		if (!mShownViews.isEmpty()) {
			// Tells the view now in front that it is in front again.
			mShownViews.get(mShownViews.size() - 1).view.onResume();
		}
	}
}
