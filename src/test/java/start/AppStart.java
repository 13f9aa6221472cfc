/*
 * A single JUnit test drives one run of the app from the argument file. It reads the arguments in
 * one pass: --user signs in at the point where it appears, each --p* is committed at once, and -d
 * and --e* build up one intent. An activity name later swaps in as the component, keeping the data
 * and extras gathered so far. The run then drains started services, runs the device-posting work,
 * and drains the services again. start then follows the activities' chain of intents, idle runs
 * the looper for a fixed time after each one, and print walks the view tree.
 */
package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import android.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.pelnono.apps.android.app.StartupServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.ApiServer;
import testing.StandIn;
import testing.TestApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric stands in for the Android host. Reads target/start-args (written by ./start):
 * [activity] [-d uri] [--es|--el|--ei|--ez key value]... [--ps|--pi|--pl|--pz [file:]key value]... [--user name].
 * It starts the API stand-in (stubs/)
 * and points the app at it, signs in as the seeded user through the sign-in screen when asked, starts the
 * activity (the launcher without one), follows the activities it starts, waits until the screen is idle,
 * prints the visible views top-down and saves target/screenshot.png. The settings given with --p* (in the default
 * preferences without a file) are seeded first; then the app's start-up services and work run, and what they
 * leave is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Each line of the file is one argument, so values may hold spaces; empty lines are
        // skipped below.
        List<String> args = Files.readAllLines(Paths.get("target/start-args"));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Unlike the tests, which take a free port, this uses the api.port property, defaulting to
        // 8642 as ApiServer.main does.
        ApiServer api = ApiServer.start(Integer.getInteger("api.port", 8642));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("api_base_url", api.baseUrl()).commit();
        System.out.println("== API stand-in: " + api.baseUrl());
        Intent intent = null;
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.isEmpty()) continue;
            if (arg.equals("--user")) {
                // Java evaluates concatenation left to right, so args.get(i + 1) is read before
                // ++i, and both name the same user. A trailing --user with no name throws
                // IndexOutOfBoundsException.
                System.out.println("== signed in as " + args.get(i + 1) + ": " + (shadowOf(StandIn.signIn(args.get(++i))).getResultCode() == Activity.RESULT_OK));
            } else if (arg.equals("-d")) {
                intent = orLauncher(intent, context).setData(Uri.parse(args.get(++i)));
            } else if (arg.startsWith("--p")) {
                // "pepper_preferences:count" splits into a file and a key; a plain "count" gives
                // one part and goes to the default preferences. Only the first colon splits, so
                // "a:b:c" writes key "b:c" in file a.
                String[] key = args.get(++i).split(":", 2);
                String value = args.get(++i), name = key[key.length - 1];
                SharedPreferences.Editor settings = (key.length == 2 ? context.getSharedPreferences(key[0], 0) : PreferenceManager.getDefaultSharedPreferences(context)).edit();
                switch (arg) {
                    case "--pl": settings.putLong(name, Long.parseLong(value)); break;
                    case "--pi": settings.putInt(name, Integer.parseInt(value)); break;
                    case "--pz": settings.putBoolean(name, Boolean.parseBoolean(value)); break;
                    // --ps and any other unrecognised --p* flag store a string.
                    default: settings.putString(name, value);
                }
                settings.commit();
            } else if (arg.startsWith("--e")) {
                // Extras given before any activity name land on the launcher intent; a later name
                // copies them over.
                intent = orLauncher(intent, context);
                String key = args.get(++i), value = args.get(++i);
                switch (arg) {
                    case "--el": intent.putExtra(key, Long.parseLong(value)); break;
                    case "--ei": intent.putExtra(key, Integer.parseInt(value)); break;
                    case "--ez": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                    default: intent.putExtra(key, value);
                }
            } else {
                // ACTION_VIEW replaces the launcher's action. Copying the data and extras means -d
                // and --e* may come before or after the name. A later activity name replaces an
                // earlier one, keeping what it carried.
                Intent named = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(context, activityNamed(context, arg)));
                if (intent != null) named.setData(intent.getData()).putExtras(intent);
                intent = named;
            }
        }
        // The cast holds only when Robolectric runs with TestApplication as the app.
        TestApplication app = (TestApplication) context;
        // Services are drained before and after the work, so any that the work starts also run and
        // are listed.
        System.out.println("== services run: " + TestApplication.runStartedServices(app));
        // runWork throws AssertionError if the work has not finished after 3000 rounds.
        System.out.println("== " + StartupServices.POST_DEVICE_WORK + ": " + app.runWork(StartupServices.POST_DEVICE_WORK) + ", stand-in devices: " + api.data.get("devices"));
        System.out.println("== services run: " + TestApplication.runStartedServices(app));
        System.out.println("== preferences: " + PreferenceManager.getDefaultSharedPreferences(app).getAll());
        for (String file : new String[]{"application_preferences", "pepper_preferences"}) System.out.println("== " + file + ": " + app.getSharedPreferences(file, 0).getAll());
        // With no activity, data or extras given, the launcher activity starts.
        Activity activity = start(orLauncher(intent, context));
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(decor, 0);
        // A decor view that was never laid out is zero-sized, and Bitmap.createBitmap rejects zero
        // dimensions, so the screenshot is skipped.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/screenshot.png");
        }
    }

    private static Intent orLauncher(Intent intent, android.content.Context context) {
        // getLaunchIntentForPackage gives null when the package has no launcher activity.
        return intent != null ? intent : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static String activityNamed(android.content.Context context, String name) throws Exception {
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Matches the full class name or a dotted suffix, so "MainActivity" finds
            // "com.x.MainActivity". The first match in manifest order wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) return info.name;
        }
        // An unmatched name is passed through unchanged, so a wrong name fails later at
        // Class.forName.
        return name;
    }

    /** Starts the intent's activity, then each activity of the app that it starts, until the screen settles. */
    private static Activity start(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            // getNextStartedActivity removes the intent from the queue, so each start is followed
            // once.
            intent = shadowOf(activity).getNextStartedActivity();
            // Implicit intents and intents for other packages end the chain, and the last in-app
            // activity is returned.
            if (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity.getPackageName()))) {
                System.out.println("== started outside the app: " + intent);
                intent = null;
            }
        }
        return activity;
    }

    /** Runs the main looper while background work (HTTP, images) posts back to it. */
    private static void idle() throws InterruptedException {
        // The loop always runs for the full start.wait time, 3000 ms by default, rather than
        // stopping when the looper is empty. Each activity in the chain therefore adds about three
        // seconds.
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view, int depth) {
        // A hidden view hides its whole subtree. Children clipped fully out of the window are
        // skipped too, but the root is always printed.
        if (view.getVisibility() != View.VISIBLE || (depth > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        // Ids from View.generateViewId stay below 0x01000000 and have no resource entry, so they
        // are not named.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (!view.isEnabled()) line.append(" [disabled]");
        // MaterialButton implements Checkable, but it reports a checked state only when it is set
        // checkable.
        if (view instanceof Checkable && !(view instanceof MaterialButton && !((MaterialButton) view).isCheckable())) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Children print in child order, indented two spaces per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), depth + 1);
        }
    }
}
