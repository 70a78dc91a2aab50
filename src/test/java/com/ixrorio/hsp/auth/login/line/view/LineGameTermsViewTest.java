package com.ixrorio.hsp.auth.login.line.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ixrorio.hsp.auth.login.line.LineLoginService;
import com.ixrorio.hsp.auth.login.line.LineLoginServiceTest;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class LineGameTermsViewTest {
	private Activity activity;
	private Dialog welcome;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceUtil.initialize(activity);
		LineLoginServiceTest.setLineChannel("1400012345");
		new LineLoginService();
		// the LINE app is installed
		ResolveInfo lineApp = new ResolveInfo();
		lineApp.activityInfo = new ActivityInfo();
		lineApp.activityInfo.packageName = "jp.quatenex.line.android";
		lineApp.activityInfo.name = "jp.quatenex.line.android.AuthActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("jp.quatenex.line.android.intent.action.APPAUTH"), lineApp);
		// Cleared after setup so silosCalled("deviceLogin") counts only this test's login.
		ShadowLog.clear();

		// Every test starts from the welcome view opened here.
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.welcome"));
		welcome = ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		// Closes every dialog and runs the pending close work, so the next test starts with no
		// views open.
		HSPUiLauncher.getInstance().closeAllViews();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog click(Dialog dialog, String tag) {
		// Buttons are found by their tag. The latest dialog is the clicked one when the click
		// opened nothing new.
		dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void lineLoginTermsCancelGoesBackAndAllowStartsLine() {
		Dialog terms = click(welcome, "hsp.auth.line.welcome.line.connect.button");
		assertNotSame(welcome, terms);
		assertTrue(terms.isShowing());

		// Cancel closes only the terms. The welcome view stays and the LINE app is not started.
		click(terms, "hsp.auth.line.game.terms.cancel.button");
		assertFalse(terms.isShowing());
		assertTrue(welcome.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		terms = click(welcome, "hsp.auth.line.welcome.line.connect.button");
		click(terms, "hsp.auth.line.game.terms.allow.button");
		Intent toLine = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.quatenex.line.android.intent.action.APPAUTH", toLine.getAction());
		assertEquals("1400012345", toLine.getStringExtra("channelId"));
		assertFalse(terms.isShowing());
		assertTrue(welcome.isShowing());
	}

	@Test
	public void guestPlayTermsAllowLogsInByDevice() throws InterruptedException {
		click(welcome, "hsp.auth.line.welcome.guest.play.button");
		// The negative answer to the guest-play choice leads to the terms view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertNotSame(welcome, terms);
		assertTrue(terms.isShowing());

		click(terms, "hsp.auth.line.game.terms.allow.button");
		// the device login runs off the UI thread; when it is done all views close
		for (int i = 0; i < 250 && welcome.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(welcome.isShowing());
		assertFalse(terms.isShowing());
		assertTrue(LineLoginServiceTest.silosCalled("deviceLogin"));
	}

	@Test
	public void termsCancelAfterGuestPlayChoiceLeavesBothButtonsWorking() {
		// Both answers to the choice lead to a terms view. After each one is cancelled, the LINE
		// button below must still open a fresh terms view.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			click(welcome, "hsp.auth.line.welcome.guest.play.button");
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(choice.isShowing());
			choice.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			click(ShadowDialog.getLatestDialog(), "hsp.auth.line.game.terms.cancel.button");
			assertTrue(welcome.isShowing());
		}
		Dialog terms = click(welcome, "hsp.auth.line.welcome.line.connect.button");
		assertNotSame(welcome, terms);
		assertTrue(terms.isShowing());
	}
}
