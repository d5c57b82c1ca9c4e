package app.security;

import android.util.Log;

/**
 * Every method logs under the single tag "JMASAP", so filtering logcat by that tag shows all
 * output from this class.
 */
public class Logger {

    public static void logDebug(String message) {
        Log.d("JMASAP", message);
    }

    public static void logDebug(String message, String message2) {
        Log.d("JMASAP", message2);
    }

    public static void logError(String message, String message2) {
        Log.e("JMASAP", message2);
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    public static void logInfo(String message, String message2) {
        Log.i("JMASAP", message2);
    }

    public static void logVerbose(String message, String message2) {
        Log.v("JMASAP", message2);
    }

    public static void logWarning(String message, String message2) {
        Log.w("JMASAP", message2);
    }
}
