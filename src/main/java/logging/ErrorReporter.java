/*
 * Sends a throwable to the device log as a warning under the ErrorReporter tag, and to Crashlytics
 * as a non-fatal exception. Nothing is rethrown.
 */
package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Reports a non-fatal error to Crashlytics. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.w("ErrorReporter", throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
