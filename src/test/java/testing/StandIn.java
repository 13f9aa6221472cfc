package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** Test helpers: the API stand-in on a free port with the app pointed at it, and waits for background work. */
public final class StandIn {
    private StandIn() {
    }

    public static ApiServer start() throws Exception {
        // Port 0 lets the OS pick a free port, so tests do not clash over one.
        ApiServer api = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", api.baseUrl()).commit();
        return api;
    }

    /** Runs the work off the main thread, as the app does with network and database calls. */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = executor.submit(work);
            // The main looper is idled while waiting, because the work may post back to it and
            // would otherwise never finish.
            while (!result.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Rethrows an exception from the work, wrapped in an ExecutionException.
            return result.get();
        } finally {
            executor.shutdown();
        }
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with 10 ms sleeps is about ten seconds. On timeout it returns without
        // failing, so the caller's assert reports it.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs in through the sign-in stand-in screen, as a user would. */
    public static Activity signIn(String username) throws InterruptedException {
        Activity signIn = Robolectric.buildActivity(com.pelnono.presentation.signin.SignInActivity.class).setup().get();
        ((android.widget.EditText) signIn.findViewById(com.tippingcanoe.promodescuentos.R.id.sign_in_username)).setText(username);
        signIn.findViewById(com.tippingcanoe.promodescuentos.R.id.sign_in_button).performClick();
        // The sign-in screen finishes itself when sign-in is done; the caller reads its result
        // code.
        waitFor(signIn::isFinishing);
        return signIn;
    }
}
