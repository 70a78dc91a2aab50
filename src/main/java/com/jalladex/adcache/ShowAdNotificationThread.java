/*
 * Shows at most one ad notification per day in the background. If none was shown today, it fetches
 * a random eligible ad, records the time and replaces any earlier notification with one whose
 * intent uses the stored inform_action and carries the ad. It loads the icon from the network,
 * then reports the view to announce_visit. The next alarm is scheduled in every case, so the daily
 * cycle continues.
 */
package com.jalladex.adcache;

import base.app.PackageUtil;
import base.net.HttpUtil;
import base.util.MessageUtil;
import base.util.NotificationHelper;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalladex.adwall.AdNotifyInfo;
import com.jalladex.parser.AdServerClient;

import java.io.IOException;
import java.io.InputStream;

final class ShowAdNotificationThread extends Thread {
    private final Context context;

    ShowAdNotificationThread(Context ctx) {
        context = ctx;
    }

    @Override
    public final void run() {
        AdManager manager = new AdManager(context);
        if (!manager.hasNotifiedToday()) {
            AdNotifyInfo selected = AdManager.getRandomShowAd(manager);
            if (selected != null) {
                // The time is saved before the display and the report, so hasNotifiedToday returns
                // true even if the steps after this fail.
                manager.prefs.putLong("lasttime", System.currentTimeMillis());
                if (AdManager.notification != null) {
                    AdManager.notification.cancel();
                }
                // When reportInstall has never run, the intent gets an empty action.
                String action = manager.prefs.getString("inform_action", "");
                Intent infoIntent = new Intent(action);
                infoIntent.putExtra("adinfo", selected);
                AdManager.notification = new NotificationHelper(context,
                        selected.id, selected.content.name, 2, infoIntent);
                Bitmap icon = null;
                // A failed or undecodable icon leaves icon null, and the notification is then
                // shown without an image.
                try (InputStream iconStream = HttpUtil.openStream(selected.content.image)) {
                    icon = BitmapFactory.decodeStream(iconStream);
                } catch (IOException e) {
                }
                if (icon != null) {
                    AdManager.notification.showWithIcon(icon, selected.content.name,
                            selected.content.intro,
                            selected.content.noticeCancel);
                } else {
                    AdManager.notification.show(selected.content.name,
                            selected.content.intro,
                            selected.content.noticeCancel);
                }
                try {
                    String[] pinfo = PackageUtil.getProductInfo(context);
                    String statsUrl = AdServerClient.serverUrl
                            + "announce_visit.php?userid="
                            + AdManager.getUserId(context) + "&product="
                            + pinfo[0] + "&ad=" + selected.id;
                    // The server is expected to answer "1" on success. A non-numeric body throws
                    // NumberFormatException, which is caught and printed, and the notification
                    // stays shown.
                    String response = HttpUtil.fetchString(statsUrl);
                    int code = Integer.parseInt(response);
                    MessageUtil.log(this.getClass(),
                            "showAdNotification post："
                                    + (code == 1 ? "success" : "fail"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Also runs when today's notice was already shown or no ad qualified.
        manager.scheduleNextAd();
    }
}
