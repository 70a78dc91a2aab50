/*
 * Runs in the background when notifyEnabled is set: it makes sure a user id is stored, saves the
 * action that later ad notification intents will use, and schedules the next ad alarm.
 */
package com.jalladex.adcache;

import android.content.Context;

final class InformInstallThread extends Thread {
    private final Context context;
    private final String informAction;

    InformInstallThread(Context ctx, String action) {
        context = ctx;
        informAction = action;
    }

    @Override
    public final void run() {
        if (AdManager.notifyEnabled) {
            AdManager.getUserId(context);
            AdManager manager = new AdManager(context);
            manager.prefs.putString("inform_action", informAction);
            manager.scheduleNextAd();
        }
    }
}
