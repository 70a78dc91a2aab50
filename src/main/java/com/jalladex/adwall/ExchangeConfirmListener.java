/*
 * Handles confirmation of the exchange dialog. If the balance captured when the dialog was built
 * reaches maxCoins, it marks ads as removed, finishes the activity and stops the BWS service.
 * Otherwise it shows a toast. The bridge's context must be an Activity, or the cast throws.
 */
package com.jalladex.adwall;

import base.util.MessageUtil;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalladex.adcache.AdManager;
import com.jalladex.service.BWS;

final class ExchangeConfirmListener implements DialogInterface.OnClickListener {
    final BridgeMessageHandler handler;
    private final int currentCoins;

    ExchangeConfirmListener(BridgeMessageHandler h, int coins) {
        handler = h;
        currentCoins = coins;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        AdWallBridge bridge = handler.bridge;
        if (currentCoins >= bridge.maxCoins) {
            AdManager.markAdsRemoved(bridge.context);
            ((Activity) bridge.context).finish();
            bridge.context.stopService(
                    new Intent(bridge.context, BWS.class));
        } else {
            MessageUtil.show(handler.bridge.context, "您的积分不足");
        }
    }
}
