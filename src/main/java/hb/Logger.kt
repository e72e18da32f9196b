package hb

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * The app's log: tagged lines to logcat. Debug lines are written only in a debuggable build,
 * which init reads from the application info.
 */
object Logger {

    /**
     * true until init runs, so debug lines before init are written.
     */
    private var debuggable = true

    @JvmStatic
    fun init(context: Context) {
        // Infix "and" binds tighter than "!=", so this reads (flags and FLAG_DEBUGGABLE) != 0.
        debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        if (debuggable) Log.d(tag, message)
    }

    @JvmStatic
    fun error(tag: String, throwable: Throwable) {
        // Error lines are written in every build.
        Log.e(tag, throwable.message, throwable)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
