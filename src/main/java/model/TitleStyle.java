package model;

/** How a user's title is drawn: on the default background or on a coloured one. */
public enum TitleStyle {
    /**
     * The strings are the API's values.
     */
    DEFAULT("default"), WITH_BACKGROUND_COLOR("with_background_color");

    public final String value;

    TitleStyle(String value) {
        this.value = value;
    }

    /** The style of the API's value; null when unknown. */
    public static TitleStyle fromValue(String value) {
        for (TitleStyle style : values()) {
            // Matching is exact and case-sensitive; a null value matches nothing.
            if (style.value.equals(value)) return style;
        }
        return null;
    }
}
