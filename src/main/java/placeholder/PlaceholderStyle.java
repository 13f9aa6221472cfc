/*
 * Immutable value holding a placeholder's corner radius, its start and end colours, whether it
 * fills its bounds, and its minimum-width rule.
 */
package placeholder;

/** How a view's placeholder looks: its corner radius, its shimmer colours and its size rules. */
public class PlaceholderStyle {
    public final float cornerRadius;
    /**
     * The colours are resolved colour ints, not resource ids; Placeholders.Builder resolves them
     * before it builds.
     */
    public final int endColor;
    public final int startColor;
    public final boolean fillBounds;
    public final boolean useMinWidth;
    public final int minWidth;

    public PlaceholderStyle(float cornerRadius, int endColor, int startColor, boolean fillBounds, boolean useMinWidth, boolean unused,
                            int paddingStart, int paddingTop, int paddingEnd, int paddingBottom, int width, int height, int minWidth) {
        this.cornerRadius = cornerRadius;
        this.endColor = endColor;
        this.startColor = startColor;
        this.fillBounds = fillBounds;
        this.useMinWidth = useMinWidth;
        this.minWidth = minWidth;
    }
}
