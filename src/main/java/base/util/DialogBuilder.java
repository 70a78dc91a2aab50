package base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a confirm and a cancel button.
 */
public final class DialogBuilder {
    private final Context context;

    public DialogBuilder(Context ctx) {
        context = ctx;
    }

    public void show(String message, DialogInterface.OnClickListener onConfirm) {
        // Fixed labels, not localized. Cancel has no listener and only dismisses; showing needs an
        // Activity context.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", null).show();
    }
}
