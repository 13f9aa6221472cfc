package account;

import android.content.SharedPreferences;

/** The app's own state in the "pepper_preferences" shared preferences. */
public class PepperPreferences {

    public static class Writer {
        public final SharedPreferences.Editor editor;
        private final SharedPreferences preferences;

        public Writer(SharedPreferences preferences) {
            this.preferences = preferences;
            this.editor = preferences.edit();
        }

        /** Clears all but the device's id on the server, which belongs to the device, not the account. */
        public void clearAll() {
            // -1 stands for "no id stored"; only an id of 0 or more is written back after the
            // clear.
            long deviceId = preferences.getLong("device_id_from_server", -1);
            // This only stages changes on editor; nothing is saved until the caller commits or
            // applies it.
            editor.clear();
            if (deviceId > -1) {
                editor.putLong("device_id_from_server", deviceId);
            }
        }
    }
}
