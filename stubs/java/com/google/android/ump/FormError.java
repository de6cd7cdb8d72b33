/*
 * Stand-in for Google's User Messaging Platform (consent service, not served): only the members
 * that the consent code calls.
 */
package com.google.android.ump;

/** An error of the consent service or of its form. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
