package com.pelnono.apps.android.api.exception;

/** A failed API call; network failures carry their IOException as the cause. */
public class SyncableException extends Exception {
    public SyncableException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString().
     */
    public SyncableException(Throwable cause) {
        super(cause);
    }
}
