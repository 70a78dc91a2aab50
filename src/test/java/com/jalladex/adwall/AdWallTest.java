package com.jalladex.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.util.ConfigStore;

import com.jalladex.act.MainActivity;
import com.jalladex.rec.StateChangeReceiver;
import com.jalladex.service.BWS;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class AdWallTest {
	/**
	 * The wall reads its balances from this same "ad" store, so values put here are what the page
	 * is sent.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ConfigStore prefs = new ConfigStore(app, "ad");

	/**
	 * Broadcasts and the wall's page updates are posted to the main looper and are seen only after
	 * this runs.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MainActivity> open(String from) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", from)).setup();
	}

	/** Records each url the page is given, as a loaded page would. */
	static List<String> record(WebView wv) {
		final List<String> urls = new ArrayList<String>();
		// Replaces the wall's own client, so only page starts after this call are recorded.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				urls.add(url);
			}
		});
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		return urls;
	}

	@Test
	public void pageGetsCoinsAndInstalledStates() {
		prefs.putInt("coins", 12);
		prefs.putInt("buycoins", 3);
		// From the floating strip the page is sent "coins". From any other source, including none,
		// it is sent "buycoins".
		MainActivity wall = open("fromFloating").get();
		WebView wv = ReflectionHelpers.getField(wall, "webView");
		idle();
		assertEquals("javascript:coin('12')", shadowOf(wv).getLastLoadedUrl());
		// other sources show the purchase balance
		WebView other = ReflectionHelpers.getField(open(null).get(), "webView");
		idle();
		assertEquals("javascript:coin('3')", shadowOf(other).getLastLoadedUrl());

		List<String> urls = record(wv);
		DownloadItem item = new DownloadItem();
		item.packageName = "app.wall";
		item.state = 3;
		StateChangeReceiver.broadcastAdState(app, item);
		idle();
		// The balance changes between the two broadcasts, so the coin call below must read the
		// store when state 4 arrives.
		prefs.putInt("coins", 17);
		item.state = 4;
		StateChangeReceiver.broadcastAdState(app, item);
		idle();
		// State 3 reaches the page as change with state 2 and an empty first argument. State 4
		// sends no change, only the balance current at that moment (17).
		assertEquals("[javascript:change('','app.wall',2), javascript:coin('17')]", urls.toString());
	}

	@Test
	public void exchangeRemovesAdsOnlyWithEnoughCoins() {
		// The price is maxcoins. Nine coins is one short, so confirming only shows the shortage
		// toast and the wall stays open.
		prefs.putInt("maxcoins", 10);
		prefs.putInt("coins", 9);
		ActivityController<MainActivity> controller = open("fromFloating");
		AdWallBridge bridge = ReflectionHelpers.getField(controller.get(), "bridge");
		// Message 4 is sent straight to a handler over the activity's bridge, with no script on
		// the page.
		BridgeMessageHandler handler = new BridgeMessageHandler(bridge);

		handler.handleMessage(Message.obtain(null, 4));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("您的当前积分：9"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
		assertFalse(controller.get().isFinishing());

		// Exactly the price is enough: the removal flag is stored, the wall finishes and BWS is
		// stopped.
		prefs.putInt("coins", 10);
		handler.handleMessage(Message.obtain(null, 4));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs.getBoolean("remove", false));
		assertTrue(controller.get().isFinishing());
		assertEquals(BWS.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void clientShowsSpinnerPageOrRetry() {
		MainActivity wall = open("fromFloating").get();
		WebView wv = ReflectionHelpers.getField(wall, "webView");
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Child 0 of this container is whatever the wall currently shows: spinner, page or retry
		// text.
		ViewGroup container = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);

		client.onPageStarted(wv, "http://wall.example/", null);
		assertTrue(container.getChildAt(0) instanceof ProgressBar);
		client.onPageFinished(wv, "http://wall.example/");
		assertEquals(wv, container.getChildAt(0));

		client.onPageStarted(wv, "http://wall.example/", null);
		// An error before the page finishes leaves the retry text in place of the page. A tap on
		// it reloads exactly once.
		client.onReceivedError(wv, -2, "offline", "http://wall.example/");
		client.onPageFinished(wv, "http://wall.example/");
		TextView retry = (TextView) container.getChildAt(0);
		assertEquals("加载出错，点击重试", retry.getText().toString());
		retry.performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
	}
}
