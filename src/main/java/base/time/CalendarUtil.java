package base.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class CalendarUtil {
    /**
     * Today at the given time.
     */
    public static Calendar at(int hour, int minute, int second) {
        // Today's date in the default time zone; the result may already be past.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    public static void setAlarm(Context ctx, Calendar when, PendingIntent operation) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; a past time fires at once, and the same PendingIntent
        // replaces its earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), operation);
    }

    public static String format(Calendar cal, String pattern) {
        // Default locale.
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }
}
