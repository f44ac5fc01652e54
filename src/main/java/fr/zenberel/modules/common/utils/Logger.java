/*
 * Writes debug, info and warning messages to the Android log under one shared tag.
 */
package fr.zenberel.modules.common.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Zenberel";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String format, Object... args) {
        // Without arguments the text is logged as is, so a literal percent sign cannot break
        // String.format.
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
