/*
 * Opens a uri in another installed app through a chooser that lists only activities outside this
 * app's package.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

/** Hands links to other apps. */
public final class IntentUtils {
    private IntentUtils() {
    }

    /** Opens the uri in another app (a chooser titled chooserTitle); false when no other app takes it. */
    public static boolean openUri(Context context, Uri uri, @StringRes int chooserTitle) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        final List<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(viewIntent, 0)) {
            // Leaves out this app's own handlers, so the link never comes back into this app.
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                // Each copy is pinned to one activity, so the chooser offers exactly these
                // targets.
                targets.add(new Intent(viewIntent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        // The first target becomes the chooser's main intent and the rest are added as initial
        // intents; with one target that array is empty.
        final Intent chooser = Intent.createChooser(targets.remove(0), context.getString(chooserTitle));
        context.startActivity(chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0])));
        return true;
    }
}
