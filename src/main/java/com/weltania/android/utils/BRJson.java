/*
 * One shared Gson instance builds JSON from an object's fields, private ones included, and leaves
 * out null fields.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

/**
 * JSON 工具
 */
public class BRJson {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
