package com.pelnono.apps.android.api.exception;

/** The server answered 2xx with a body that could not be read. */
public class AfterOkSyncableException extends SyncableException {
    /**
     * This is distinct from an HTTP error: the status itself was a success.
     */
    public AfterOkSyncableException(String message) {
        super(message);
    }
}
