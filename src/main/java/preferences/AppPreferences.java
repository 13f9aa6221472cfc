/*
 * Wraps the app's default SharedPreferences, keeps the setting keys as constants, and reads four
 * boolean display settings with their defaults. Expired deals, expired discussions and local deals
 * default to shown; NSFW images default to hidden. edit() hands out an Editor whose public
 * sharedEditor field is used for writing.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings: the default SharedPreferences, with the defaults of the settings that the app reads. */
@SuppressWarnings("deprecation")
public class AppPreferences {
    /** The night-mode setting's default, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM as the setting stores it. */
    public static final String DEFAULT_NIGHT_MODE = "-1";
    public static final String SHOW_EXPIRED_DEALS = "application_show_expired_deals";
    public static final String SHOW_EXPIRED_DISCUSSIONS = "application_show_expired_discussions";
    public static final String SHOW_LOCAL_DEALS = "application_show_local_deals";
    public static final String SHOW_NSFW_IMAGES = "application_show_nsfw_images";

    /**
     * Public so that callers can read keys this class has no getter for.
     */
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // The default SharedPreferences file is the same for the whole app, so every instance
        // reads the same values.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isShowExpiredDeals(Context context) {
        return preferences.getBoolean(SHOW_EXPIRED_DEALS, true);
    }

    public boolean isShowExpiredDiscussions(Context context) {
        return preferences.getBoolean(SHOW_EXPIRED_DISCUSSIONS, true);
    }

    public boolean isShowLocalDeals(Context context) {
        return preferences.getBoolean(SHOW_LOCAL_DEALS, true);
    }

    public boolean isShowNsfwImages(Context context) {
        // Defaults to false, so NSFW images stay hidden until the setting is turned on.
        return preferences.getBoolean(SHOW_NSFW_IMAGES, false);
    }

    public Editor edit() {
        // Each call wraps a fresh editor; nothing is stored until apply or commit is called on
        // sharedEditor.
        return new Editor(preferences.edit());
    }

    public static class Editor {
        public final SharedPreferences.Editor sharedEditor;

        Editor(SharedPreferences.Editor sharedEditor) {
            this.sharedEditor = sharedEditor;
        }
    }
}
