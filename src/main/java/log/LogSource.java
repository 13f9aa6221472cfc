package log;

/** Where a log line comes from. */
public enum LogSource {
    LEGACY_JAVA
}
