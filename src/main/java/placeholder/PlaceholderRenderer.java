package placeholder;

import android.view.View;

/** Puts a placeholder on a view until its content is there. */
public interface PlaceholderRenderer {
    /**
     * Gets each view that should show a placeholder, together with its style.
     */
    void apply(View view, PlaceholderStyle style);
}
