package util;

import android.database.Cursor;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.tippingcanoe.promodescuentos.R;

/** Loads a badge's image of the cursor's row: in colour when the badge is earned, else greyscale. */
public final class BadgeImages {
    private BadgeImages() {
    }

    public static void load(RequestManager glide, ImageView view, long badgeId, boolean earned, Cursor cursor) {
        // A missing column throws IllegalArgumentException, and the column depends on earned.
        String uri = cursor.getString(cursor.getColumnIndexOrThrow(earned ? "badges_uri_large_large" : "badges_image_greyscale_uri_large"));
        view.setContentDescription(String.valueOf(badgeId));
        // One placeholder serves both while loading and on failure.
        glide.load(uri).placeholder(R.drawable.placeholder_circle_16dp).error(R.drawable.placeholder_circle_16dp).into(view);
    }
}
