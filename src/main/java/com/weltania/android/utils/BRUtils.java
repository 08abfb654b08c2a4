/*
 * Lenient integer parsing, null-or-empty checks, and screen metrics taken from the SDK's
 * application context, so the metric helpers need init to have run.
 */
package com.weltania.android.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.weltania.android.core.SdkContext;

/**
 * 通用工具
 */
public class BRUtils {

    /**
     * 转为整数，不是数字时为 0
     */
    public static int fmtInt(String value) {
        try {
            // Any parse failure falls to 0, including null, empty text, non-digits or a value
            // above Integer.MAX_VALUE. For example, "600" gives 600 and "six yuan" gives 0.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15 px and 1 dp gives 2.
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isPortrait() {
        return SdkContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * null 或空字符串
     */
    public static boolean isEmpty(Object value) {
        // Only null and zero-length text count as empty. Blank text or an empty collection does
        // not.
        return value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    private static DisplayMetrics metrics() {
        return SdkContext.getContext().getResources().getDisplayMetrics();
    }

    /**
     * 执行 onRunning，记录其抛出的异常
     */
    public abstract static class Worker implements Runnable {

        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }
}
