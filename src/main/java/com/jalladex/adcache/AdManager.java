/*
 * Drives the ad push notifications and the ad wall list. Notices fetched from the ad server are
 * reduced to those this device can run and has not installed, and one is picked at random; an
 * install that is found is reported back to the server. scheduleNextAd sets the next alarm from
 * the "lasttime" value, which ShowAdNotificationThread writes after showing an ad, so at most one
 * notice fires per day. The ad wall list is cached on storage in scrambled form and read back
 * through unscramble, and sortAds ranks wall items by how their advertised version compares with
 * the installed one. All instances share the "ad" ConfigStore, holding userid, lasttime,
 * inform_action and remove, plus the static notification fields.
 */
package com.jalladex.adcache;

import base.app.PackageUtil;
import base.file.DigestUtil;
import base.file.StorageUtil;
import base.file.download.AdStateStore;
import base.net.HttpUtil;
import base.time.CalendarUtil;
import base.util.ConfigStore;
import base.util.MessageUtil;
import base.util.NotificationHelper;
import base.util.PendingIntentFactory;
import base.util.RandomUtil;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalladex.adwall.AdNotifyInfo;
import com.jalladex.adwall.AdWallDatabase;
import com.jalladex.adwall.DownloadItem;
import com.jalladex.parser.AdServerClient;
import com.jalladex.rec.TReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public final class AdManager {
    /**
     * Read by InformInstallThread; while false, reportInstall starts a thread that does nothing.
     */
    static boolean notifyEnabled = true;
    /**
     * The one ad notification currently shown; ShowAdNotificationThread cancels it before it
     * builds a replacement.
     */
    public static NotificationHelper notification;

    private PackageManager packageManager;
    String cacheDir, cacheFile;
    Context context;
    ConfigStore prefs;

    public AdManager(Context ctx) {
        context = ctx;
        packageManager = ctx.getPackageManager();
        prefs = new ConfigStore(ctx, "ad");
        cacheDir = StorageUtil.rootPath + "Cache/FileCache/";
        cacheFile = cacheDir + "adwallcache";
    }

    /**
     * Entries whose sdkCode is above the device SDK are dropped without a report. For the rest, an
     * entry is skipped when ourself is 1 and the installed version is at least the advertised one
     * (for example, installed 5 and advertised 4). It is also dropped, and reported as installed,
     * when the installed version equals the advertised one and the APK's MD5 matches. Any other
     * entry is kept.
     */
    private ArrayList filterInstalledAds(ArrayList list) {
        ArrayList result = new ArrayList();
        for (Object obj : list) {
            AdNotifyInfo entry = (AdNotifyInfo) obj;
            if (entry.content.sdkCode <= Build.VERSION.SDK_INT) {
                PackageInfo pkgInfo = PackageUtil.getPackageInfo(context,
                        entry.content.packageName);
                // A null package info counts as not installed, so neither skip rule applies and
                // the entry is kept.
                if (entry.content.ourself == 1 && pkgInfo != null
                        && pkgInfo.versionCode >= entry.content.versionCode) {
                    continue; // skip
                }
                // Because of the && order, the APK digest is computed only when the package exists
                // and its versionCode matches exactly.
                if (pkgInfo != null && pkgInfo.applicationInfo != null
                        && pkgInfo.versionCode == entry.content.versionCode
                        && DigestUtil.fileDigest(
                        pkgInfo.applicationInfo.publicSourceDir, "MD5")
                        .equals(entry.content.md5)) {
                    // The advertised app is already installed: report the install
                    String[] productInfo = PackageUtil.getProductInfo(context);
                    String url = AdServerClient.serverUrl
                            + "announce_install.php?userid=" + getUserId(context)
                            + "&product=" + productInfo[0] + "&ad=" + entry.id;
                    // The report runs on its own thread and is not waited for, so the filter
                    // returns without its result.
                    new InstallResultThread(this, url).start();
                } else {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * A value of 0 means no id is stored. On a miss the server is asked, and only a non-zero
     * answer is saved, so a failed request is tried again on the next call. The call may use the
     * network, which is why callers run it on background threads.
     */
    public static long getUserId(Context ctx) {
        ConfigStore cfg = new ConfigStore(ctx, "ad");
        long userId = cfg.getLong("userid");
        if (userId == 0) {
            userId = AdServerClient.requestUserId(ctx);
            if (userId != 0) {
                cfg.putLong("userid", userId);
            }
        }
        return userId;
    }

    /**
     * Adds to each character the code of the salt character at the cycling index k (0..75) and
     * wraps sums above 65535 with %65535, so the output has the same length as the input. For
     * example, a character of code 65 paired with a salt code of 102 becomes 167.
     */
    public static String scramble(String text) {
        String salt = "fesfwofoLGTEJIGEIWSFEKP[HR51R51484EFW45GF41E8G4ES*&65432)-=FCSOJWsfhihviesdv";
        String result = "";
        if (!text.equals(null)) {
            int length = text.length();
            StringBuilder sb = new StringBuilder();
            char[] chars = salt.toCharArray();
            for (int i = 0, k = 0; i < length; i++, k++) {
                // Returns the salt index to 0 after 75, so the same 76 salt positions repeat along
                // long text.
                if (k > 75) {
                    k %= 76;
                }
                int code = text.codePointAt(i) + chars[k];
                if (code > 65535) {
                    code %= 65535;
                }
                sb.append((char) code);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Keeps banner items (ifBanner 1) except those with sortValue 3, which sortAds gives to the
     * installed version. It sorts them by ascending sortValue and returns the first five. With
     * five or fewer banners, the sorted banner list itself is returned, not a copy.
     */
    public static ArrayList filterTopAds(ArrayList list) {
        ArrayList result = new ArrayList();
        ArrayList banners = new ArrayList();
        for (Object ref : list) {
            DownloadItem adItem = (DownloadItem) ref;
            if (adItem.ifBanner == 1 && adItem.sortValue != 3) {
                banners.add(adItem);
            }
        }
        Collections.sort(banners);
        if (banners.size() > 5) {
            for (int i = 0; i < 5; i++) {
                result.add(banners.get(i));
            }
        } else {
            result = banners;
        }
        return result;
    }

    /**
     * Both storing the action and scheduling run on a new thread, so this returns at once.
     */
    public static void reportInstall(Context ctx, String action) {
        new InformInstallThread(ctx, action).start();
    }

    /**
     * Reverses scramble. Adding 65535 before subtracting the salt code keeps the sum positive.
     * Continuing the scramble example, 167 + 65535 - 102 = 65600, and 65600 % 65535 gives back 65.
     * Input equal to the salt itself yields "".
     */
    private static String unscramble(String encoded) {
        String salt = "fesfwofoLGTEJIGEIWSFEKP[HR51R51484EFW45GF41E8G4ES*&65432)-=FCSOJWsfhihviesdv";
        int length;
        String result = "";
        if (!encoded.equals(salt)) {
            length = encoded.length();
            StringBuilder sb = new StringBuilder();
            char[] saltChars = salt.toCharArray();
            for (int i = 0, k = 0; i < length; i++, k++) {
                if (k > 75) {
                    k %= 76;
                }
                int code = encoded.codePointAt(i) + 65535 - saltChars[k];
                if (code > 65535) {
                    code %= 65535;
                }
                sb.append((char) code);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Blocks on the network and so must run off the UI thread. It returns null when the filtered
     * list is empty; otherwise the index comes from RandomUtil.randomInt(0, size).
     */
    static AdNotifyInfo getRandomShowAd(AdManager manager) {
        String[] productInfo = PackageUtil.getProductInfo(manager.context);
        String url = AdServerClient.serverUrl + "announce.php?userid="
                + getUserId(manager.context) + "&product="
                + productInfo[0];
        ArrayList notices = AdServerClient.parseNotices(HttpUtil.openStream(url));
        AdNotifyInfo selected = null;
        ArrayList valid = manager.filterInstalledAds(notices);
        if (valid.size() > 0) {
            selected = (AdNotifyInfo) valid.get(RandomUtil.randomInt(0,
                    valid.size()));
        }
        MessageUtil.log(manager.getClass(), "getRandomShowAd:adId--->"
                + (selected == null ? 0 : selected.id));
        return selected;
    }

    /**
     * Drops items above the device SDK. sortValue becomes 1 when the advertised version is newer
     * than the installed one, 2 when it is older, 3 when they are equal and 0 when the package is
     * missing. For example, installed 3 and advertised 5 gives 1. After the ascending sort, items
     * that are not installed come first and installed ones come last.
     */
    ArrayList sortAds(ArrayList list) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            DownloadItem item = (DownloadItem) list.get(i);
            if (item.sdkCode <= Build.VERSION.SDK_INT) {
                String packageName = item.packageName;
                int sortValue = 0;
                try {
                    int installedVersion =
                            packageManager.getPackageInfo(packageName, 0).versionCode;
                    if (item.versionCode > installedVersion) {
                        sortValue = 1; // need update
                    } else if (item.versionCode < installedVersion) {
                        sortValue = 2;
                    } else {
                        sortValue = 3; // already installed
                    }
                } catch (Exception ignored) {
                }
                item.sortValue = sortValue;
                String url = item.url;
                AdStateStore stateStore = new AdStateStore(context);
                AdWallDatabase wallDb = new AdWallDatabase(context);
                int state = stateStore.getState(url);
                // A state of 3 in the download state store defers to the ad wall database's state
                // for the same URL.
                if (state == 3) {
                    state = wallDb.getState(url);
                }
                item.state = state;
                MessageUtil.log(getClass(), "setAdWallSort：packName--->"
                        + packageName + " sortValue--->" + sortValue + " state--->"
                        + item.state);
                result.add(item);
            }
        }
        Collections.sort(result);
        return result;
    }

    public static void fetchAdAsync(Context ctx) {
        new ShowAdNotificationThread(ctx).start();
    }

    /**
     * The window runs from 00:00:01 to 23:59:59 of the current day. A lasttime that was never
     * stored reads as 0 and gives false.
     */
    final boolean hasNotifiedToday() {
        long lastTime = prefs.getLong("lasttime");
        long dayStart = CalendarUtil.at(0, 0, 1).getTimeInMillis();
        long dayEnd = CalendarUtil.at(23, 59, 59).getTimeInMillis();
        boolean notifiedToday = (lastTime >= dayStart && lastTime <= dayEnd);
        MessageUtil.log(getClass(), "hasTodayNotify：" + notifiedToday);
        return notifiedToday;
    }

    private PendingIntent buildAlarmIntent() {
        Intent adIntent = new Intent(TReceiver.adActionName);
        return PendingIntentFactory.create(context, 1, 2, adIntent);
    }

    static InputStream openAdWallStream(AdManager manager) {
        String[] productInfo = PackageUtil.getProductInfo(manager.context);
        return HttpUtil.openStream(AdServerClient.serverUrl + "aer.php?userid="
                + getUserId(manager.context) + "&product=" + productInfo[0]
                + "&showintro=1");
    }

    public static void markAdsRemoved(Context ctx) {
        new ConfigStore(ctx, "ad").putBoolean("remove", true);
    }

    /**
     * Returns an empty list when storage is unavailable, the file is missing (it is then created
     * empty) or any exception occurs. Otherwise the whole file is read, decoded as UTF-8,
     * unscrambled, re-encoded and parsed.
     */
    public final ArrayList readCachedAds() {
        ArrayList list = new ArrayList();
        boolean available = StorageUtil.isAvailable();
        try {
            if (available) {
                File folder = new File(cacheDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(cacheFile);
                if (file.exists()) {
                    FileInputStream input = new FileInputStream(file);
                    BufferedInputStream bufInput = new BufferedInputStream(input);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Reads in chunks of 0x19000 (102400) bytes until read returns 0 or -1.
                    byte[] buf = new byte[0x19000];
                    try {
                        do {
                            int len = bufInput.read(buf);
                            if (len <= 0) {
                                break;
                            }
                            output.write(buf, 0, len);
                        } while (true);
                    } finally {
                        bufInput.close();
                    }
                    byte[] bytes = output.toByteArray();
                    String decoded = unscramble(new String(bytes, "UTF-8"));
                    output.close();
                    InputStream inputStream = new ByteArrayInputStream(decoded.getBytes("UTF-8"));
                    return AdServerClient.parseAdvertisements(inputStream);
                } else {
                    file.createNewFile();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * After a notice today, the alarm is exactly one day from now. Otherwise it depends on the
     * time: between 19:00 and 22:59 a random moment in the remaining window is chosen, at or after
     * 22:59 it is now plus one day, and before 19:00 the alarm stays at the current time. For
     * example, at 20:00 with a random 0.5, the alarm is about 21:29:30.
     */
    public final void scheduleNextAd() {
        if (hasNotifiedToday()) {
            Calendar nextAlarm = CalendarUtil.now();
            nextAlarm.add(Calendar.DATE, 1); // Next day
            CalendarUtil.setAlarm(context, nextAlarm, buildAlarmIntent());
            MessageUtil.log(getClass(), "setNextAdTime："
                    + (nextAlarm == null ? "null"
                    : CalendarUtil.format(nextAlarm, "yyyy年MM月dd日 HH:mm:ss")));
        } else {
            Calendar nextAlarm = CalendarUtil.now();
            if (nextAlarm != null) {
                Calendar rangeStart = CalendarUtil.at(19, 0, 0);
                Calendar rangeEnd = CalendarUtil.at(22, 59, 0);
                Calendar ref = Calendar.getInstance();
                long start = rangeStart.getTimeInMillis();
                long end = rangeEnd.getTimeInMillis();
                long now = ref.getTimeInMillis();
                long alarmTime = nextAlarm.getTimeInMillis();
                if (now > start && now < end) {
                    // Math.random() lies in [0, 1), so the alarm falls in [now, 22:59).
                    alarmTime = now + (long) ((end - now) * Math.random());
                    nextAlarm.setTimeInMillis(alarmTime);
                } else if (now >= end) {
                    nextAlarm.add(Calendar.DATE, 1);
                }
            }
            CalendarUtil.setAlarm(context, nextAlarm, buildAlarmIntent());
            MessageUtil.log(getClass(), "setAvailableAdTime："
                    + (nextAlarm == null ? "null" : CalendarUtil
                    .format(nextAlarm, "yyyy年MM月dd日 HH:mm:ss")));
        }
    }

    /**
     * The list is loaded on a new thread, and results arrive through the callback.
     */
    public final void loadAds(AdWallListener callback) {
        new AdWallListThread(this, callback).start();
    }
}
