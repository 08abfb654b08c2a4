/*
 * Static holder for the game's Activity, set by WeltaNiaChannel.init. It is null before that and
 * keeps the Activity until it is replaced.
 */
package com.weltania.android.core;

import android.app.Activity;

/**
 * 游戏交给 SDK 的 Activity
 */
public class AppContext {

    private static Activity context;

    public static void setContext(Activity activity) {
        context = activity;
    }

    public static Activity getContext() {
        return context;
    }
}
