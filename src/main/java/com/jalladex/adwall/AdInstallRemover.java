/*
 * Looks for the first ad wall database record of the package with state 4, deletes it by package
 * and version, sets its state to 3 and broadcasts the change. Only that first match is handled,
 * and a null package or no match does nothing.
 */
package com.jalladex.adwall;

import android.content.Context;

import base.util.MessageUtil;
import com.jalladex.rec.StateChangeReceiver;

import java.util.Iterator;

public final class AdInstallRemover {
    public final void removeInstalledAd(Context ctx, String pkgName) {
        if (pkgName == null) {
            return;
        }
        AdWallDatabase db = new AdWallDatabase(ctx);
        Iterator<DownloadItem> iter = db.getItems(pkgName).iterator();
        while (iter.hasNext()) {
            DownloadItem item = iter.next();
            if (item.state == 4) {
                db.remove(pkgName, item.versionCode);
                item.state = 3;
                StateChangeReceiver.broadcastAdState(ctx, item);
                MessageUtil.log(getClass(), "remove：packName--->" + pkgName + " versionCode：" + item.versionCode);
                return;
            }
        }
    }
}
