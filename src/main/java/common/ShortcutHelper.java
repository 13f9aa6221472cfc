package common;

import android.annotation.TargetApi;
import android.content.pm.ShortcutManager;

public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    @TargetApi(25)
    public static void removeAllDynamicShortcuts(ShortcutManager shortcutManager) {
        if (shortcutManager != null) {
            shortcutManager.removeAllDynamicShortcuts();
        }
    }
}
