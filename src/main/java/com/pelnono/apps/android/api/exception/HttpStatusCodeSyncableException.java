/*
 * Turns an HTTP error answer into an exception. The message reads "HTTP <status>: <message>", so
 * status 404 with "Not found" gives "HTTP 404: Not found". The public final fields keep the
 * status, the API's error code, its message, and the validation messages and parameters for
 * callers to read.
 */
package com.pelnono.apps.android.api.exception;

import com.pelnono.apps.android.api.sync.base.Syncable;

import java.util.ArrayList;
import java.util.List;

/** The server answered an HTTP error, with its error code, message and validation lists. */
public class HttpStatusCodeSyncableException extends SyncableException {
    public final int statusCode;
    public final Syncable.ErrorCode errorCode;
    public final String errorMessage;
    /**
     * Both lists are stored as passed in.
     */
    public final ArrayList<String> validationMessages;
    public final List<String> validationParameters;

    public HttpStatusCodeSyncableException(int statusCode, Syncable.ErrorCode errorCode, String errorMessage,
                                           ArrayList<String> validationMessages, List<String> validationParameters) {
        super("HTTP " + statusCode + ": " + errorMessage);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.validationMessages = validationMessages;
        this.validationParameters = validationParameters;
    }
}
