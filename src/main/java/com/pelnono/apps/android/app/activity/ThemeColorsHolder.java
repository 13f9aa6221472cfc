/*
 * Turns a colour attribute of a theme into a colour int.
 */
package com.pelnono.apps.android.app.activity;

import android.content.Context;
import android.util.TypedValue;

/** Resolves a colour attribute of a context's theme. */
final class ThemeColorsHolder {
    private ThemeColorsHolder() {
    }

    static int resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A reference to a colour resource is loaded through getColor; a literal colour is
        // returned from data as stored.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
