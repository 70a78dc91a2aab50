/*
 * Manages the ad wall page's loading screen inside a white, centered container that the
 * constructor sets as the activity's content view. A progress bar appears when a page starts. When
 * the page finishes, the container shows either the WebView or a retry text, depending on
 * loadFailed, which onReceivedError sets.
 */
package com.jalladex.adwall;

import base.ui.LayoutParamsFactory;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class AdWallWebViewClient extends WebViewClient {
    private LinearLayout.LayoutParams contentParams;
    private ProgressBar progressBar;
    private LinearLayout container;
    private Activity activity;
    private boolean loadFailed;

    public AdWallWebViewClient(Activity act) {
        activity = act;
        contentParams = LayoutParamsFactory.create(true, true);
        container = new LinearLayout(act);
        container.setBackgroundColor(Color.WHITE);
        container.setLayoutParams(contentParams);
        container.setGravity(Gravity.CENTER);
        act.setContentView(container);
    }

    @Override
    public final void onPageFinished(WebView wv, String url) {
        super.onPageFinished(wv, url);
        // progressBar is non-null only between a start and its finish. This stops repeated start
        // or finish callbacks, such as those from redirects, from rebuilding the views, and a
        // finish with no start does nothing.
        if (progressBar != null) {
            if (loadFailed) {
                TextView tv = new TextView(activity);
                tv.setText("加载出错，点击重试");
                tv.setGravity(Gravity.CENTER);
                tv.setOnClickListener(new RetryClickListener(this, wv));
                container.removeAllViews();
                container.addView(tv, contentParams);
                // Cleared so that a successful load after a retry shows the WebView.
                loadFailed = false;
            } else {
                container.removeAllViews();
                container.addView(wv, contentParams);
            }
            progressBar = null;
        }
    }

    @Override
    public final void onPageStarted(WebView wv, String url, Bitmap favicon) {
        if (progressBar == null) {
            progressBar = new ProgressBar(activity);
            container.removeAllViews();
            container.addView(progressBar);
        }
        super.onPageStarted(wv, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView wv, int errorCode, String desc, String failingUrl) {
        super.onReceivedError(wv, errorCode, desc, failingUrl);
        loadFailed = true;
    }
}
