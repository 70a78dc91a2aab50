/*
 * Ad wall item with download progress, speed, state, origin and a coinAdded flag; its toString
 * prints only these added fields.
 */
package com.jalladex.adwall;

public final class DownloadItem extends AdWallItem {
    public int curFileSize = 0;
    public int fileSize = 0;
    public int speed = 0;
    /**
     * Other classes read this: 4 triggers AdStateListener and AdInstallRemover, and 3 makes
     * sortAds consult the ad wall database.
     */
    public int state = 0;
    public int from = 0;
    public boolean coinAdded = false;

    @Override
    public final String toString() {
        return "WDI [curFileSize=" + curFileSize + ", fileSize=" + fileSize + ", speed=" + speed + ", state=" + state + ", from=" + from + ", coinAdded=" + coinAdded + "]";
    }
}
