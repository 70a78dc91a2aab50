package com.jalladex.adwall;

import android.view.View;
import android.webkit.WebView;

/**
 * Loads the failed page again from the retry text.
 */
final class RetryClickListener implements View.OnClickListener {
    final AdWallWebViewClient client;
    private final WebView webView;

    RetryClickListener(AdWallWebViewClient owner, WebView wv) {
        client = owner;
        webView = wv;
    }

    @Override
    public final void onClick(View view) {
        webView.reload();
    }
}
