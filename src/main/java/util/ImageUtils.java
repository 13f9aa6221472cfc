/*
 * Sets a text view's four relative compound drawables from resource ids and tints every given
 * drawable with one colour resource.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** Compound drawables of a text view, tinted with a colour resource. */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static void setTintedCompoundDrawables(Context context, TextView view, int start, int top, int end, int bottom, int tintColorRes, boolean keepOthers) {
        Drawable[] drawables = new Drawable[4];
        int[] ids = {start, top, end, bottom};
        for (int i = 0; i < 4; i++) {
            // Id 0 means no new drawable: the side keeps the view's current one when keepOthers is
            // set, and is cleared otherwise.
            if (ids[i] != 0) {
                // Mutating before wrapping keeps the tint off other users of the same resource.
                drawables[i] = DrawableCompat.wrap(ContextCompat.getDrawable(context, ids[i]).mutate());
                DrawableCompat.setTint(drawables[i], ContextCompat.getColor(context, tintColorRes));
            } else if (keepOthers) {
                drawables[i] = view.getCompoundDrawablesRelative()[i];
            }
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
