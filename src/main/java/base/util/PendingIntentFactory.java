package base.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class PendingIntentFactory {
    /**
     * Kind 2 sends the intent as a broadcast; any other kind starts it as an activity. The extras
     * of an earlier intent with the same request code are replaced.
     */
    public static PendingIntent create(Context ctx, int requestCode, int kind, Intent intent) {
        // Any kind but 2, including 0 and 1, starts an activity. The request code keeps otherwise
        // equal intents apart.
        if (kind == 2) {
            return PendingIntent.getBroadcast(ctx, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getActivity(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
