package com.jalladex.adwall;

/**
 * Pushes the current coin balance into the page through its JavaScript coin() function.
 */
final class CoinUpdateRunnable implements Runnable {
    final AdWallBridge bridge;

    CoinUpdateRunnable(AdWallBridge ref) {
        bridge = ref;
    }

    @Override
    public final void run() {
        AdWallBridge owner = bridge;
        // Pages opened from the floating entry show "coins"; all others show "buycoins".
        String key = ("fromFloating".equals(owner.source) ? "coins" : "buycoins");
        owner.webView.loadUrl("javascript:coin('" + owner.prefs.getInt(key, 0) + "')");
    }
}
