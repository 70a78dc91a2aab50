/*
 * Receives ad state broadcasts for the ad wall page. When an item reaches state 4, it calls the
 * page's change() with the escaped package name and status 2, then pushes the coin balance. The
 * balance is read from "coins" when the source is "fromFloating" and from "buycoins" otherwise.
 */
package com.jalladex.adwall;

import android.content.Intent;
import android.webkit.WebView;

import com.jalladex.listener.IntentListener;

final class AdStateListener implements IntentListener {
    final AdWallBridge bridge;
    private final WebView webView;
    private final String source;

    AdStateListener(AdWallBridge parent, WebView wv, String src) {
        bridge = parent;
        webView = wv;
        source = src;
    }

    @Override
    public final void onIntent(Intent intent) {
        DownloadItem info = (DownloadItem) intent.getSerializableExtra("adwallstateinfo");
        if (info.state == 4) {
            String pkgName = info.packageName;
            webView.loadUrl("javascript:change('','" + jsString(pkgName) + "',2)");
            String coinKey = ("fromFloating".equals(source) ? "coins" : "buycoins");
            int coinValue = bridge.prefs.getInt(coinKey, 0);
            webView.loadUrl("javascript:coin('" + coinValue + "')");
        }
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '.' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
