/*
 * Turns bridge messages into UI. Codes 1 to 3 show download status toasts, and code 4 opens the
 * exchange dialog with maxCoins and the current "coins" balance. Other codes are ignored, and
 * returning false lets the Handler's own handleMessage run as well.
 */
package com.jalladex.adwall;

import base.util.DialogBuilder;
import base.util.MessageUtil;
import android.os.Handler;
import android.os.Message;

final class BridgeMessageHandler implements Handler.Callback {
 final AdWallBridge bridge;

    BridgeMessageHandler(AdWallBridge bridgeRef) {
        this.bridge = bridgeRef;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                MessageUtil.show(bridge.context, "下载中断");
                break;
            case 2:
                MessageUtil.show(bridge.context, "下载完成");
                break;
            case 3:
                MessageUtil.show(bridge.context, "已在下载队列");
                break;
            case 4:
                int currentCoin = bridge.prefs.getInt("coins", 0);
                DialogBuilder dlg = new DialogBuilder(bridge.context);
                dlg.show("现仅需" + bridge.maxCoins + "积分即可永久去除侧边栏广告！\n免费体验精品安全应用即可获得积分！\n您的当前积分：" + currentCoin,
                        new ExchangeConfirmListener(this, currentCoin));
                break;
        }
        return false;
    }
}
