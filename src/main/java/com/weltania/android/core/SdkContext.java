/*
 * Reads the application context from the stored Activity, so a call before init throws
 * NullPointerException.
 */
package com.weltania.android.core;

import android.content.Context;

/**
 * SDK 的 Application 上下文
 */
public class SdkContext {

    public static Context getContext() {
        return AppContext.getContext().getApplicationContext();
    }
}
