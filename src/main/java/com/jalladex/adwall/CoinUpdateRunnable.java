/*
 * Runs on the bridge's UI handler and passes the stored coin balance to the page's coin()
 * function, reading "coins" for the "fromFloating" source and "buycoins" otherwise.
 */
package com.jalladex.adwall;

final class CoinUpdateRunnable implements Runnable {
    final AdWallBridge bridge;

    CoinUpdateRunnable(AdWallBridge ref) {
        bridge = ref;
    }

    @Override
    public final void run() {
        String key = ("fromFloating".equals(bridge.source) ? "coins" : "buycoins");
        bridge.webView.loadUrl("javascript:coin('" + bridge.prefs.getInt(key, 0) + "')");
    }
}
