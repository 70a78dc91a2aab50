package com.jalladex.act;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalladex.adwall.AdWallBridge;
import com.jalladex.adwall.AdWallWebViewClient;
import com.jalladex.parser.AdServerClient;

/**
 * The ad wall: the wall page in a WebView, joined to the coin balance and ad states by an
 * AdWallBridge whose source is the "from" extra.
 */
public class MainActivity extends Activity {
	WebView webView;
	AdWallBridge bridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client sets the content view and puts the page in it once loaded
		webView.setWebViewClient(new AdWallWebViewClient(this));
		bridge = new AdWallBridge(this, webView, getIntent().getStringExtra("from"));
		webView.loadUrl(AdServerClient.serverUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coins may have been credited while another app was on top
		bridge.postCoinUpdate();
	}

	@Override
	protected void onDestroy() {
		bridge.release();
		super.onDestroy();
	}
}
