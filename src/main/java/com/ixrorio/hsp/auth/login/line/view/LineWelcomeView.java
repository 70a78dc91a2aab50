/*
 * Shows a LINE login welcome screen with a connect button and, when the launching uri's action is
 * "auth.welcome" (case-insensitive), a guest play button. Both routes end by launching one shared
 * terms view uri whose authType parameter records the chosen route. The constructor loads the
 * portrait and landscape layouts, wires the buttons in each, forces fullscreen, applies optional
 * theme overrides to both, and then shows the layout matching the current orientation. Button taps
 * and alert buttons all synchronize on one lock and read or clear mIsProcessing, so a tap is
 * ignored while a guest-play alert is open.
 */
package com.ixrorio.hsp.auth.login.line.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.line.LineLoginService;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPUiTheme;
import com.ixrorio.hsp.util.Log;

public class LineWelcomeView extends ContentViewContainer {
	private static final String TAG = "LineWelcomeView";
	/**
	 * Registered once for the class and shared by every instance, so each launch overwrites the
	 * authType parameter set by the one before it.
	 */
	private static final HSPUiUri sLineGameTermsView;
	private final View mPortView;
	private final View mLandView;
	/**
	 * A zero-length array that serves only as the monitor for every listener in this view.
	 */
	private final Object[] lock = new Object[0];
	/**
	 * Set to true only in onGuestLogin and set back to false by the buttons of either alert,
	 * always while holding lock.
	 */
	private boolean mIsProcessing = false;
	
	static {
		// Runs once at class load, so the two show flags are already set on the uri before any
		// launch.
		sLineGameTermsView = HSPUiFactory.registerUiUri("auth.login.line.terms", LineGameTermsView.class.getName());
		sLineGameTermsView.setParameter("_gnbShow", "false");
		sLineGameTermsView.setParameter("_topbarShow", "false");
	}

	public LineWelcomeView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "LineWelcomeView");
		
		// Both layouts are created up front, so a rotation only swaps the shown view and theme
		// changes need to be applied only once.
		mPortView = ResourceUtil.getLayout("hsp_auth_line_welcome_port");
		mLandView = ResourceUtil.getLayout("hsp_auth_line_welcome_land");
		
		// Calling equalsIgnoreCase on the literal means a null action gives false, so no guest
		// button is wired.
		boolean isWelcomeView = "auth.welcome".equalsIgnoreCase(uri.getAction());
		
		initView(mPortView, isWelcomeView);
		initView(mLandView, isWelcomeView);
		
		// Passing the same flag as both value and mask turns fullscreen on for the whole activity
		// window, not just this view.
		ResourceUtil.getActivity().getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		applyUiTheme();
		// Shows the initial layout; before this call no content view has been set.
		onRotate(DeviceController.getOrientation());
	}
	
	@Override
	protected void onResume() {
		// Shows the progress dialog again when a login is still running, for example when the
		// screen comes back to the foreground mid-login.
		if (LoginService.getLoginService().isLoginProcessing()) {
			DialogManager.showProgressDialog(false);
		}
	}
	
	@Override
	protected void onRotate(int orientation) {
		// Every orientation other than portrait, including undefined or square, uses the landscape
		// layout.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setView(mPortView);
		} else {
			setView(mLandView);
		}
	}
	
	private void initView(View view, boolean isWelcomeView) {
		// Each layout must contain a view with this tag; otherwise the lookup returns null and the
		// next line throws.
		View lineConnectButtonView = view.findViewWithTag("hsp.auth.line.welcome.line.connect.button");
		lineConnectButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Line Connect");
				synchronized (lock) {
					// mIsProcessing gates both buttons. A tap is ignored while a guest-play or
					// store alert is pending, and it is cleared by the buttons of either alert.
					if (!mIsProcessing) {
						lineLogin();
					}
				}
			}
		});
		
		if (isWelcomeView) {
			// The guest button is made visible and wired only for the welcome action; for other
			// actions this code leaves it untouched.
			View guestPlayButtonView = view.findViewWithTag("hsp.auth.line.welcome.guest.play.button");
			guestPlayButtonView.setVisibility(View.VISIBLE);
			guestPlayButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Guest Play");
					synchronized (lock) {
						if (!mIsProcessing) {
							onGuestLogin();
						}
					}
				}
			});
		}
	}
	
	private void onGuestLogin() {
		// Set before the alert is shown, so further taps on either button in either layout are
		// ignored until an alert button clears it.
		mIsProcessing = true;
		
		DialogManager.showAlertDialogWithOkCancelButton(
			ResourceUtil.getString("hsp.auth.line.guest.play.alert"), 
			ResourceUtil.getString("hsp.auth.line.line.connect"),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					synchronized (lock) {
						// Cleared first, so if lineLogin shows the store alert, that alert starts
						// from a cleared flag.
						mIsProcessing = false;
						lineLogin();
					}
				}
			}, 
			ResourceUtil.getString("hsp.auth.line.guest.play"), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					synchronized (lock) {
						mIsProcessing = false;
						// The guest route skips the LINE availability check and goes straight to
						// the terms view.
						sLineGameTermsView.setParameter("authType", "GuestPlay");
						HSPUiLauncher.getInstance().launch(sLineGameTermsView);
					}
				}
			}
		);
	}
	
	private void lineLogin() {
		// The store alert appears only when email login is disabled and LINE cannot authorize; if
		// either is possible, the terms view opens at once.
		if (!LineLoginService.isEnableEmailLogin() && !LineLoginService.canAuthorize()) {
			DialogManager.showAlertDialogWithOkCancelButton(
					ResourceUtil.getString("hsp.auth.line.notinstalled.app.alert"), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							synchronized (lock) {
								mIsProcessing = false;
								// Runs on the alert's first (OK) button; the second button only
								// dismisses the alert.
								LineLoginService.launchStore();
							}
						}
					}, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							synchronized (lock) {
								mIsProcessing = false;
								dialog.dismiss();
							}
						}
					});
		} else {
			// Written just before the launch because the uri is static and the guest route may
			// have left "GuestPlay" in it.
			sLineGameTermsView.setParameter("authType", "LineLogin");
			HSPUiLauncher.getInstance().launch(sLineGameTermsView);
		}
	}
	
	/**
	 * Wraps one HSPUiTheme and maps each welcome-screen item to a fixed key; callers treat a null
	 * result as not configured and keep the layout default.
	 */
	private class LineWelcomeViewTheme {
		private final HSPUiTheme theme;
		
		LineWelcomeViewTheme() {
			theme = new HSPUiTheme();
		}
		
		String getBackgroundImagePort() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
		}
		
		String getBackgroundImageLand() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
		}
		
		String getBackgroundImageScaleTypePort() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT");
		}
		
		String getBackgroundImageScaleTypeLand() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND");
		}
		
		String getBackgroundColorPort() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_COLOR_PORT");
		}
		
		String getBackgroundColorLand() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_COLOR_LAND");
		}
		
		String getLineConnectButtonBackgroundImage() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_LINE_CONNECT_BUTTON_BACKGROUND_IMAGE");
		}
		
		String getLineConnectButtonTextColor() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_LINE_CONNECT_BUTTON_TEXT_COLOR");
		}
		
		String getLineConnectButtonTextShadowColor() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_LINE_CONNECT_BUTTON_TEXT_SHADOW_COLOR");
		}
		
		String getGuestPlayButtonBackgroundImage() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_GUEST_PLAY_BUTTON_BACKGROUND_IMAGE");
		}
		
		String getGuestPlayButtonTextColor() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_GUEST_PLAY_BUTTON_TEXT_COLOR");
		}
		
		String getGuestPlayButtonTextShadowColor() {
			return theme.getUiThemeItem("LINE_WELCOME_VIEW_GUEST_PLAY_BUTTON_TEXT_SHADOW_COLOR");
		}
	}
	
	private void applyUiTheme() {
		// The casts require the tagged views to be an ImageView or TextView; any other type throws
		// ClassCastException.
		ImageView welcomeBgPort = (ImageView) mPortView.findViewWithTag("hsp.auth.line.welcome.background");
		ImageView welcomeBgLand = (ImageView) mLandView.findViewWithTag("hsp.auth.line.welcome.background");
		
		View lineConnectButtonPort = mPortView.findViewWithTag("hsp.auth.line.welcome.line.connect.button");
		View lineConnectButtonLand = mLandView.findViewWithTag("hsp.auth.line.welcome.line.connect.button");
		
		TextView lineConnectButtonTextPort = (TextView)mPortView.findViewWithTag("hsp.auth.line.welcome.line.connect.button.text");
		TextView lineConnectButtonTextLand = (TextView)mLandView.findViewWithTag("hsp.auth.line.welcome.line.connect.button.text");
	
		View guestPlayButtonPort = mPortView.findViewWithTag("hsp.auth.line.welcome.guest.play.button");
		View guestPlayButtonLand = mLandView.findViewWithTag("hsp.auth.line.welcome.guest.play.button");
		
		TextView guestPlayButtonTextPort = (TextView)mPortView.findViewWithTag("hsp.auth.line.welcome.guest.play.button.text");
		TextView guestPlayButtonTextLand = (TextView)mLandView.findViewWithTag("hsp.auth.line.welcome.guest.play.button.text");
		
		// Built fresh on each call, so every lookup reads the theme as it stands at this moment.
		LineWelcomeViewTheme theme = new LineWelcomeViewTheme();
		
		String bgImagePort = theme.getBackgroundImagePort();
		if (bgImagePort != null) {
			// A configured name that resolves to no drawable is skipped, not treated as an error.
			Drawable d = ResourceUtil.getDrawable(bgImagePort);
			if (d != null) {
				welcomeBgPort.setImageDrawable(d);
			}
		}
		String bgImageScaleTypePort = theme.getBackgroundImageScaleTypePort();
		if (bgImageScaleTypePort != null) {
			// An unknown scale type name gives null and leaves the layout's scale type in place.
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypePort);
			if (scaleType != null) {
				welcomeBgPort.setScaleType(scaleType);
			}
		}
		String bgColorPort = theme.getBackgroundColorPort();
		if (bgColorPort != null) {
			// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; "#FF0000" becomes
			// 0xFFFF0000, while a malformed string throws IllegalArgumentException and stops the
			// rest of the theming.
			welcomeBgPort.setBackgroundColor(Color.parseColor(bgColorPort));
		}
		
		String bgImageLand = theme.getBackgroundImageLand();
		if (bgImageLand != null) {
			Drawable d = ResourceUtil.getDrawable(bgImageLand);
			if (d != null) {
				welcomeBgLand.setImageDrawable(d);
			}
		}
		String bgImageScaleTypeLand = theme.getBackgroundImageScaleTypeLand();
		if (bgImageScaleTypeLand != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypeLand);
			if (scaleType != null) {
				welcomeBgLand.setScaleType(scaleType);
			}
		}
		String bgColorLand = theme.getBackgroundColorLand();
		if (bgColorLand != null) {
			welcomeBgLand.setBackgroundColor(Color.parseColor(bgColorLand));
		}
		
		String lineConnectButtonBgImage = theme.getLineConnectButtonBackgroundImage();
		if (lineConnectButtonBgImage != null) {
			Drawable buttonBg = ResourceUtil.getDrawable(lineConnectButtonBgImage);
			if (buttonBg != null) {
				// The portrait and landscape buttons each get their own Drawable instance.
				lineConnectButtonPort.setBackgroundDrawable(buttonBg);
				lineConnectButtonLand.setBackgroundDrawable(ResourceUtil.getDrawable(lineConnectButtonBgImage));
				// Set only when a custom background is applied; the values are in pixels, and
				// left, top and right are reset to 0, replacing any padding from the layout.
				lineConnectButtonPort.setPadding(0, 0, 0, 13);
				lineConnectButtonLand.setPadding(0, 0, 0, 13);
			}
		}
		String lineConnectButtonTextColor = theme.getLineConnectButtonTextColor();
		if (lineConnectButtonTextColor != null) {
			// Parsed once, and the same int is used for both orientations.
			int textColor = Color.parseColor(lineConnectButtonTextColor);
			lineConnectButtonTextPort.setTextColor(textColor);
			lineConnectButtonTextLand.setTextColor(textColor);
		}
		String lineConnectButtonTextShadowColor = theme.getLineConnectButtonTextShadowColor();
		if (lineConnectButtonTextShadowColor != null) {
			int textShadowColor = Color.parseColor(lineConnectButtonTextShadowColor);
			// The arguments are radius 0, x offset 0 and y offset 1 pixel, in the parsed shadow
			// color.
			lineConnectButtonTextPort.setShadowLayer(0.0f, 0.0f, 1.0f, textShadowColor);
			lineConnectButtonTextLand.setShadowLayer(0.0f, 0.0f, 1.0f, textShadowColor);
		}
		
		String guestPlayButtonBgImage = theme.getGuestPlayButtonBackgroundImage();
		if (guestPlayButtonBgImage != null) {
			// Follows the same rule as the connect button, but with a bottom padding of 10 pixels
			// instead of 13.
			Drawable buttonBg = ResourceUtil.getDrawable(guestPlayButtonBgImage);
			if (buttonBg != null) {
				guestPlayButtonPort.setBackgroundDrawable(buttonBg);
				guestPlayButtonLand.setBackgroundDrawable(ResourceUtil.getDrawable(guestPlayButtonBgImage));
				guestPlayButtonPort.setPadding(0, 0, 0, 10);
				guestPlayButtonLand.setPadding(0, 0, 0, 10);
			}
		}
		String guestPlayButtonTextColor = theme.getGuestPlayButtonTextColor();
		if (guestPlayButtonTextColor != null) {
			// The guest text views are themed even when the welcome action did not make the guest
			// button visible.
			int textColor = Color.parseColor(guestPlayButtonTextColor);
			guestPlayButtonTextPort.setTextColor(textColor);
			guestPlayButtonTextLand.setTextColor(textColor);
		}
		String guestPlayButtonTextShadowColor = theme.getGuestPlayButtonTextShadowColor();
		if (guestPlayButtonTextShadowColor != null) {
			int textShadowColor = Color.parseColor(guestPlayButtonTextShadowColor);
			guestPlayButtonTextPort.setShadowLayer(0.0f, 0.0f, 1.0f, textShadowColor);
			guestPlayButtonTextLand.setShadowLayer(0.0f, 0.0f, 1.0f, textShadowColor);
		}
	}
}
