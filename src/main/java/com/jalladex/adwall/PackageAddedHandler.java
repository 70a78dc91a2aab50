package com.jalladex.adwall;

import base.app.PackageUtil;
import base.util.ConfigStore;
import base.util.MessageUtil;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalladex.adcache.AdManager;
import com.jalladex.parser.AdServerClient;
import com.jalladex.rec.StateChangeReceiver;

/**
 * An app of the ad wall list was installed: records it installed (4), credits its coins, tells
 * listeners and reports the install. Other packages, and versions already recorded, are ignored.
 */
public final class PackageAddedHandler {
    public final void handle(Context ctx, PackageInfo info) {
        // The package may be gone again by the time the broadcast is handled.
        if (info == null) {
            return;
        }
        AdWallDatabase db = new AdWallDatabase(ctx);
        for (Object obj : new AdManager(ctx).readCachedAds()) {
            DownloadItem item = (DownloadItem) obj;
            if (item.packageName.equals(info.packageName) && item.versionCode == info.versionCode
                    && db.getState(item.url) != 4) {
                item.state = 4;
                db.add(item);
                ConfigStore prefs = new ConfigStore(ctx, "ad");
                prefs.putInt("coins", prefs.getInt("coins", 0) + item.coin);
                item.coinAdded = true;
                StateChangeReceiver.broadcastAdState(ctx, item);
                MessageUtil.log(getClass(), "add：packName--->" + item.packageName + " coin：" + item.coin);
                new NotifyInstallThread(this, AdServerClient.serverUrl
                        + "announce_install.php?userid=" + AdManager.getUserId(ctx)
                        + "&product=" + PackageUtil.getProductInfo(ctx)[0] + "&ad=" + item.id).start();
                return;
            }
        }
    }
}
