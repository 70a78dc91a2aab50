/*
 * Fetches the given URL in the background and logs success when the body parses to 1. A failed
 * request or a non-numeric body is caught and printed.
 */
package com.jalladex.adwall;

import base.net.HttpUtil;
import base.util.MessageUtil;

final class NotifyInstallThread extends Thread {
    final PackageAddedHandler owner;
    private final String url;

    NotifyInstallThread(PackageAddedHandler handler, String url) {
        this.owner = handler;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            int code = Integer.parseInt(HttpUtil.fetchString(url));
            MessageUtil.log(this.getClass(), "notify install post：" + (code == 1 ? "success" : "fail"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
