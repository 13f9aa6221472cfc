/*
 * Clears the app's dynamic launcher shortcuts, doing nothing when no ShortcutManager is given.
 */
package common;

import android.annotation.TargetApi;
import android.content.pm.ShortcutManager;
import android.os.Build;

public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    /**
     * ShortcutManager exists only from API 25 on.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void removeAllDynamicShortcuts(ShortcutManager shortcutManager) {
        if (shortcutManager != null) {
            shortcutManager.removeAllDynamicShortcuts();
        }
    }
}
