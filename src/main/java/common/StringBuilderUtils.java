package common;

public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    /** Appends the value and the suffix, and returns the whole text. */
    public static String appendWithSuffix(StringBuilder builder, String value, String suffix) {
        // The builder keeps the appended text, so a later call builds on all of it.
        return builder.append(value).append(suffix).toString();
    }
}
