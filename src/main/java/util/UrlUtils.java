/*
 * Opens a url in whichever app handles it.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens links outside the app. */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static void openInBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the url, the failure is only logged and the call returns
            // normally.
            logging.Logger.DEFAULT.error("UrlUtils", e);
        }
    }
}
