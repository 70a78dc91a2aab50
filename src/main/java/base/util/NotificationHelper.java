package base.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One status bar notification under a fixed id; a tap fires the given intent, sent as the kind
 * says (see PendingIntentFactory).
 */
public final class NotificationHelper {
    private final Context context;
    private final int id;
    private final String ticker;
    private final PendingIntent contentIntent;

    public NotificationHelper(Context ctx, int id, String title, int kind, Intent intent) {
        context = ctx;
        this.id = id;
        // The ticker is the constructor's title; titles passed to show do not change it.
        ticker = title;
        // The request code is the notification id, so helpers with different ids keep separate
        // pending intents.
        contentIntent = PendingIntentFactory.create(ctx, id, kind, intent);
    }

    public void cancel() {
        // Removes only this id.
        manager().cancel(id);
    }

    public void showWithIcon(Bitmap icon, String title, String text, int noticeCancel) {
        // Same id every time, so each show replaces the previous notification.
        manager().notify(id, builder(title, text, noticeCancel).setLargeIcon(icon).build());
    }

    public void show(String title, String text, int noticeCancel) {
        manager().notify(id, builder(title, text, noticeCancel).build());
    }

    /**
     * noticeCancel 1 removes the notification when it is tapped.
     */
    private Notification.Builder builder(String title, String text, int noticeCancel) {
        // The small icon is the application's icon.
        return new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(ticker).setContentTitle(title).setContentText(text)
                .setContentIntent(contentIntent).setAutoCancel(noticeCancel == 1);
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
