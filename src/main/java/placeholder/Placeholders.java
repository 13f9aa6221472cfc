/*
 * Static entry point to a builder that turns colour and dimension resource ids into a
 * PlaceholderStyle. with(context) creates the builder, and each setter resolves its resource
 * through that context at once and returns the builder for chaining. build() then copies the
 * resolved values into a new style.
 */
package placeholder;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Builds a placeholder style from colour and dimension resources. */
public final class Placeholders {
    /**
     * The private constructor leaves with() as the only way in.
     */
    private Placeholders() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private int startColor;
        private int endColor;
        private int minWidth;
        private float cornerRadius;
        public boolean useMinWidth;
        /**
         * fillBounds starts true and useMinWidth false; both are public fields without setters, so
         * callers assign them directly.
         */
        public boolean fillBounds = true;

        Builder(Context context) {
            this.context = context;
        }

        public Builder startColor(int colorRes) {
            startColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder endColor(int colorRes) {
            endColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder minWidth(int dimenRes) {
            // getDimensionPixelOffset truncates to whole pixels, so 12.7px becomes 12, while
            // cornerRadius keeps the fraction from getDimension.
            minWidth = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder cornerRadius(int dimenRes) {
            cornerRadius = context.getResources().getDimension(dimenRes);
            return this;
        }

        public PlaceholderStyle build() {
            // Zeros fill the padding and size arguments, and a colour or dimension that was never
            // set stays 0.
            return new PlaceholderStyle(cornerRadius, endColor, startColor, fillBounds, useMinWidth, false, 0, 0, 0, 0, 0, 0, minWidth);
        }
    }
}
