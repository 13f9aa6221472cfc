package com.pelnono.apps.android.api.exception;

/** A validation error on a field the app does not know, kept for the error report. */
public class ValidationException extends Exception {
    public ValidationException(String parameterName, String message) {
        // The message reads "name: message", for example "price: must be positive".
        super(parameterName + ": " + message);
    }
}
