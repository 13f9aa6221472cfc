/*
 * Thin wrappers over android.util.Log. The static methods take either a LogLevel, whose priority
 * goes straight to Log.println, or a diagnostics category that is prefixed to the message. The
 * instance methods, reached through DEFAULT, log without a category.
 */
package logging;

import android.util.Log;

/** The app's log. */
public class Logger {
    public static final Logger DEFAULT = new Logger();

    public static void log(LogLevel level, String tag, String message) {
        Log.println(level.priority, tag, message);
    }

    public static void debug(diagnostics.LogCategory category, String tag, String message, Throwable throwable) {
        Log.d(tag, category + ": " + message, throwable);
    }

    public static void warn(diagnostics.LogCategory category, String tag, String message) {
        Log.w(tag, category + ": " + message);
    }

    public static void error(diagnostics.LogCategory category, String tag, String message) {
        Log.e(tag, category + ": " + message);
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void error(String tag, Throwable throwable) {
        // The throwable's message becomes the log text, so throwable must not be null.
        Log.e(tag, throwable.getMessage(), throwable);
    }
}
