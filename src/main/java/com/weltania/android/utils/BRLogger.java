/*
 * Formats each message with String.format and writes it to the Android log under one tag, which
 * the tests read back. A message whose placeholders don't match its arguments throws.
 */
package com.weltania.android.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class BRLogger {

    private static final String TAG = "WELTANIA";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void e(Throwable e, String format, Object... args) {
        Log.e(TAG, String.format(format, args), e);
    }
}
