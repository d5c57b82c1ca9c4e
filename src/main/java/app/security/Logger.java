/*
 * Thin wrapper over android.util.Log that writes each message under one fixed tag at debug, info,
 * verbose, warning or error level; logException prints the stack trace instead of using Log.
 */
package app.security;

import android.util.Log;

public class Logger {

    public static void logDebug(String message) {
        Log.d("JMASAP", message);
    }

    public static void logDebug(String tag, String message) {
        Log.d("JMASAP", message);
    }

    public static void logError(String tag, String message) {
        Log.e("JMASAP", message);
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    public static void logInfo(String tag, String message) {
        Log.i("JMASAP", message);
    }

    public static void logVerbose(String tag, String message) {
        Log.v("JMASAP", message);
    }

    public static void logWarning(String tag, String message) {
        Log.w("JMASAP", message);
    }
}
