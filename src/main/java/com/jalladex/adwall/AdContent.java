/*
 * Serializable ad payload owned by an AdNotifyInfo. It holds the display text, image URL, package
 * identity, the APK MD5 used by the install check, and version and SDK limits. The constructor
 * sets every string to empty and every number to 0, except noticeCancel, which is 1.
 */
package com.jalladex.adwall;

import java.io.Serializable;

public final class AdContent implements Serializable {
    final AdNotifyInfo parent;
    public String image;
    public String name;
    public String intro;
    public String url;
    public String packageName;
    public String md5;
    /**
     * When 1, filterInstalledAds skips the ad once the installed version reaches versionCode.
     */
    public int ourself;
    public int noticeCancel;
    public int versionCode;
    public int sdkCode;

    public AdContent(AdNotifyInfo info) {
        parent = info;
        image = "";
        name = "";
        intro = "";
        url = "";
        packageName = "";
        md5 = "";
        ourself = 0;
        noticeCancel = 1;
        versionCode = 0;
        sdkCode = 0;
    }

    @Override
    public final String toString() {
        return "AdContent [image=" + image + ", name=" + name + ", intro=" + intro + ", url=" + url + ", packagename=" + packageName + ", md5=" + md5 + ", ourself=" + ourself + ", notice_cancel=" + noticeCancel + ", versioncode=" + versionCode + ", sdkcode=" + sdkCode + "]";
    }
}
