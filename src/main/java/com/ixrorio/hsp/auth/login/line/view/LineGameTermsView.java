package com.ixrorio.hsp.auth.login.line.view;

import android.view.View;

import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * The game's terms, shown from LineWelcomeView before the login the user chose (parameter
 * authType: "GuestPlay" or "LineLogin"). Cancel goes back to the welcome view.
 */
public class LineGameTermsView extends ContentViewContainer {
	private static final String TAG = "LineGameTermsView";

	public LineGameTermsView(final HSPUiUri uri) {
		super(uri);
		// Any other authType leaves the allow button doing nothing.
		final String authType = uri.getParameter("authType");
		Log.d(TAG, "LineGameTermsView: " + authType);

		View view = ResourceUtil.getLayout("hsp_auth_line_game_terms");
		view.findViewWithTag("hsp.auth.line.game.terms.allow.button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("GuestPlay".equals(authType)) {
					guestLogin();
				} else if ("LineLogin".equals(authType)) {
					// The welcome view comes back to the front and shows progress until LINE
					// answers.
					LoginService.getLoginService().appLogin(ResourceUtil.getActivity(), null);
					// Closes only this view; the welcome view stays.
					HSPUiLauncher.getInstance().closeView(uri);
				}
			}
		});
		view.findViewWithTag("hsp.auth.line.game.terms.cancel.button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiLauncher.getInstance().closeView(uri);
			}
		});
		setView(view);
	}

	private void guestLogin() {
		DialogManager.showProgressDialog(false);
		// The device login blocks on the network, and its result releases the login waiting for
		// the auth view; the views are done then.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				// Only logged here; the login waiting for the auth view reports the result.
				Log.d(TAG, "guest login: " + HSPLoginService.deviceLogin());
				DialogManager.hideProgressDialog();
				// Closes every view, the welcome view included.
				HSPUiLauncher.getInstance().closeAllViews();
			}
		});
	}
}
