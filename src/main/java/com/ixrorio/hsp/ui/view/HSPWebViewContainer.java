package com.ixrorio.hsp.ui.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * A web page inside the SDK's view: loads the uri's "weburl" and follows its links in place (the
 * launcher's top bar shows "_title").
 */
public class HSPWebViewContainer extends ContentViewContainer {
	public HSPWebViewContainer(HSPUiUri uri) {
		super(uri);
		WebView webView = new WebView(ResourceUtil.getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps clicked links in this view instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		// "weburl" is read once here; setting it later does not reload the page.
		webView.loadUrl(uri.getParameter("weburl"));
		setView(webView);
	}
}
