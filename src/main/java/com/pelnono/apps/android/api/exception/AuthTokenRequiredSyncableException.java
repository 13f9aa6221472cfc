package com.pelnono.apps.android.api.exception;

/** The call needs a signed-in account and there is none. */
public class AuthTokenRequiredSyncableException extends SyncableException {
    public AuthTokenRequiredSyncableException() {
        // The message is fixed and there is no cause.
        super("An access token is required.");
    }
}
