package networkutils;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** A client or server error: an HTTP status of 400 or more. */
    public static boolean isErrorStatus(int status) {
        // Any status of 400 or more counts, e.g. 404 and 503; 399 does not.
        return status >= 400;
    }
}
