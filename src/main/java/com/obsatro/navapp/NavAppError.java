package com.obsatro.navapp;

/**
 * An error reported by or about the navigation app, with the stack trace as text.
 */
public class NavAppError {
    private final String mErrorMessage;
    private final String mStackTraceString;

    public NavAppError(String errorMessage, String stackTraceString) {
        mErrorMessage = errorMessage;
        mStackTraceString = stackTraceString;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getStackTraceString() {
        return mStackTraceString;
    }
}
