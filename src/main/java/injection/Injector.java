/*
 * Static entry points that route member injection to dagger-android. Activities and services go
 * through AndroidInjection, and support fragments go through AndroidSupportInjection. Callers use
 * the overload for their own type, as the conversations fragment does in onAttach.
 */
package injection;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjection;
import dagger.android.support.AndroidSupportInjection;

/** Injects a screen or service through the application's dagger-android injector. */
public final class Injector {
    private Injector() {
    }

    public static void inject(Activity activity) {
        AndroidInjection.inject(activity);
    }

    public static void inject(Fragment fragment) {
        AndroidSupportInjection.inject(fragment);
    }

    public static void inject(Service service) {
        AndroidInjection.inject(service);
    }
}
