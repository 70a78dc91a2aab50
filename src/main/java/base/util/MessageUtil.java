package base.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug lines tagged by class, and short toasts for the user.
 */
public final class MessageUtil {
    public static void log(Class cls, String msg) {
        // Tag is the simple class name.
        Log.d(cls.getSimpleName(), msg);
    }

    public static void show(Context ctx, String msg) {
        // Must run on a thread with a Looper, usually the main thread.
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
