package diagnostics

/** Where a log line comes from. */
enum class LogCategory {
    /**
     * This is the only category, so every LogCategory value is LEGACY_JAVA.
     */
    LEGACY_JAVA
}
