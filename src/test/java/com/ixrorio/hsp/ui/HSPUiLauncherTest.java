package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrorio.hsp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class HSPUiLauncherTest {
	/** A view showing the action it was launched for. */
	public static class ActionView extends ContentViewContainer {
		public ActionView(HSPUiUri uri) {
			super(uri);
			TextView text = new TextView(ResourceUtil.getActivity());
			text.setText(uri.getAction());
			setView(text);
		}
	}

	/**
	 * The URIs the listener was told about, in order. A close-all is reported as null.
	 */
	private final List<HSPUiUri> closed = new ArrayList<HSPUiUri>();
	private final ViewEventManager.CloseViewEventListener listener = new ViewEventManager.CloseViewEventListener() {
		@Override
		public void onCloseView(HSPUiUri uri) {
			closed.add(uri);
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceUtil.initialize(activity);
		HSPUiFactory.registerUiUri("test.action", ActionView.class.getName());
		// A static registration, so tearDown removes it and closes all views to keep tests apart.
		ViewEventManager.addCloseViewEventListener(listener);
	}

	@After
	public void tearDown() {
		ViewEventManager.removeCloseViewEventListener(listener);
		HSPUiLauncher.getInstance().closeAllViews();
	}

	private Dialog launch(HSPUiUri uri) {
		HSPUiLauncher.getInstance().launch(uri);
		// Each launch shows a new dialog, so the latest dialog is the one just launched.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheRegisteredViewAndReportsWhatTheUserCloses() {
		HSPUiUri first = HSPUiFactory.getUiUri("test.action");
		// "_title" is shown in the top bar's title.
		first.setParameter("_title", "First");
		Dialog firstDialog = launch(first);
		assertTrue(firstDialog.isShowing());
		View content = firstDialog.findViewById(R.id.hsp_main_content);
		assertEquals(1, ((android.view.ViewGroup) content).getChildCount());
		assertEquals("First", ((TextView) firstDialog.findViewById(R.id.hsp_topbar_title)).getText().toString());

		HSPUiUri second = HSPUiFactory.getUiUri("test.action");
		second.setParameter("_topbarShow", "false");
		second.setParameter("_gnbShow", "false");
		// The first dialog stays showing: launched views stack.
		Dialog secondDialog = launch(second);
		assertTrue(firstDialog.isShowing());
		// "_topbarShow" and "_gnbShow" set to "false" hide those bars.
		assertEquals(View.GONE, secondDialog.findViewById(R.id.hsp_main_topbar).getVisibility());
		assertEquals(View.GONE, secondDialog.findViewById(R.id.hsp_main_gnb).getVisibility());

		// the back key closes the front view only
		secondDialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(secondDialog.isShowing());
		assertTrue(firstDialog.isShowing());
		assertEquals(Arrays.asList(second), closed);

		// "back to game" closes them all
		firstDialog.findViewById(R.id.hsp_main_gnb).performClick();
		assertFalse(firstDialog.isShowing());
		// The user's close-all is reported once, as null, after the earlier back-key close.
		assertEquals(Arrays.asList(second, null), closed);
	}

	@Test
	public void closeCurrentViewReplacesTheFrontViewUnreported() {
		Dialog firstDialog = launch(HSPUiFactory.getUiUri("test.action"));
		HSPUiUri next = HSPUiFactory.getUiUri("test.action");
		// "_closecurrentview" closes the front view for the new one, and that close is not
		// reported to listeners.
		next.setParameter("_closecurrentview", "true");
		Dialog nextDialog = launch(next);
		assertFalse(firstDialog.isShowing());
		assertTrue(nextDialog.isShowing());
		assertTrue(closed.isEmpty());

		// The top-bar button closes the front view and reports its URI.
		nextDialog.findViewById(R.id.hsp_topbar_button).performClick();
		assertFalse(nextDialog.isShowing());
		assertEquals(Arrays.asList(next), closed);
	}

	@Test
	public void webviewActionLoadsItsUrl() {
		HSPUiUri uri = HSPUiFactory.getUiUri("webview");
		uri.setParameter("weburl", "http://127.0.0.1/notice");
		Dialog dialog = launch(uri);
		// The webview action puts a page in the content area, and that page holds the WebView as
		// its first child.
		View page = ((android.view.ViewGroup) dialog.findViewById(R.id.hsp_main_content)).getChildAt(0);
		WebView webView = (WebView) ((android.view.ViewGroup) page).getChildAt(0);
		assertEquals("http://127.0.0.1/notice", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void resourcesByDottedName() {
		// Dotted names map to the underscored resource names, and an unknown name gives null.
		assertEquals(activity.getString(R.string.hsp_common_close), ResourceUtil.getString("hsp.common.close"));
		assertNull(ResourceUtil.getString("hsp.common.no.such.text"));
		View terms = ResourceUtil.getLayout("hsp_auth_line_game_terms");
		assertEquals(activity.getString(R.string.hsp_auth_line_game_terms_allow),
				((TextView) terms.findViewWithTag("hsp.auth.line.game.terms.allow.button")).getText().toString());
	}
}
