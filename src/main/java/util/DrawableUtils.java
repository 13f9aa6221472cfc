package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

public final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * Loads a drawable (vectors included) as its own mutated copy, so a colour filter set on it
     * reaches no other user of the resource.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        // mutate gives this drawable its own state, apart from the constant state that other loads
        // of the id share.
        return AppCompatResources.getDrawable(context, id).mutate();
    }
}
