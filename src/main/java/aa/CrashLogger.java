package aa;

import android.content.Context;
import android.content.res.Resources;

import hb.Logger;

/**
 * Logs an uncaught exception before the default handler ends the process. Crash reports are not
 * sent anywhere: Sentry is not initialised (no DSN).
 */
public class CrashLogger {

    private static final String TAG = "CrashLogger";

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init call would wrap the installed handler in another one,
        // and every crash would be logged twice.
        if (next instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(next));
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        Handler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Logger.error(TAG, throwable);
            // Passing the crash on lets the previous default handler end the process as usual.
            // With no previous handler, the crash is only logged.
            if (next != null) {
                next.uncaughtException(thread, throwable);
            }
        }
    }
}
