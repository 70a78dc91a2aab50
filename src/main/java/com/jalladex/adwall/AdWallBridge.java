/*
 * Links the ad wall WebView to stored ad state. The constructor registers a receiver for the
 * package name plus "action_ad_state_changed", and release() must be called to unregister it. The
 * bridge shares prefs, source and maxCoins with the message handler, the state listener and the
 * coin runnable.
 */
package com.jalladex.adwall;

import base.util.ConfigStore;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.webkit.WebView;

import com.jalladex.rec.StateChangeReceiver;

public final class AdWallBridge {
    /**
     * Messages sent here go to BridgeMessageHandler for toasts and the exchange dialog.
     */
    private final Handler callbackHandler = new Handler(new BridgeMessageHandler(this));
    private StateChangeReceiver stateReceiver;
    WebView webView;
    Context context;
    String source;
    ConfigStore prefs;
    /**
     * Handler() binds to the constructing thread's Looper, so the bridge must be built on a thread
     * that has one, such as the main thread.
     */
    private Handler uiHandler = new Handler();
    int maxCoins;

    public AdWallBridge(Context context, WebView webView, String source) {
        prefs = new ConfigStore(context, "ad");
        this.context = context;
        this.webView = webView;
        this.source = source;
        stateReceiver = new StateChangeReceiver(new AdStateListener(this, webView, source));
        context.registerReceiver(stateReceiver, new IntentFilter(
                context.getPackageName() + "action_ad_state_changed"));
        maxCoins = prefs.getInt("maxcoins", 0);
    }

    public final void postCoinUpdate() {
        uiHandler.post(new CoinUpdateRunnable(this));
    }

    public final void release() {
        context.unregisterReceiver(stateReceiver);
    }
}
