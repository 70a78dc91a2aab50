/*
 * Serializable ad wall entry that holds display fields, package identity, coin reward and the
 * sortValue set by sortAds. compareTo sorts by ascending sortValue using subtraction, which is
 * fine for the small values 0 to 3. For example, 1 compared with 3 gives -2, so the first item
 * sorts earlier.
 */
package com.jalladex.adwall;

import java.io.Serializable;

public class AdWallItem implements Serializable, Comparable {
    /**
     * Static, so one value is shared by every item.
     */
    public static long dateline = 0;
    public int sortValue = 0;
    public int id = 0;
    public String icon = "";
    public String name = "";
    public String describe = "";
    public String size = "";
    public String url = "";
    public String intro = "";
    public String packageName = "";
    public String md5 = "";
    public int versionCode = 0;
    public int sdkCode = 0;
    public int ourself = 0;
    public int ifBanner = 0;
    public int coin = 0;

    @Override
    public int compareTo(Object ref) {
        return sortValue - ((AdWallItem) ref).sortValue;
    }

    @Override
    public String toString() {
        return "WI [sortValue=" + sortValue + ", id=" + id + ", icon=" + icon + ", name=" + name + ", describe=" + describe + ", size=" + size + ", url=" + url + ", intro=" + intro + ", packagename=" + packageName + ", md5=" + md5 + ", versioncode=" + versionCode + ", sdkcode=" + sdkCode + ", ourself=" + ourself + ", ifbanner=" + ifBanner + ", coin=" + coin + "]";
    }
}
