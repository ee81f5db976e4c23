/*
 * Thin wrappers over android.util.Log: logError writes at error level and log at warning level,
 * both under the caller's tag.
 */
package com.sonyericsson.util;

import android.util.Log;

/**
 * Logs non-fatal state errors. The caller carries on after logging.
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    /**
     * Logs an error: a call made in a state that does not allow it.
     */
    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logs a warning about an unexpected call.
     */
    public static void log(String tag, String message) {
        Log.w(tag, message);
    }
}
