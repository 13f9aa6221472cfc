package com.pelnono.apps.android.api.exception;

/** A failed API call, kept for the error report. */
public class ErrorSyncableException extends SyncableException {
    public ErrorSyncableException(String message) {
        // This carries only a message, with no status code or cause.
        super(message);
    }
}
