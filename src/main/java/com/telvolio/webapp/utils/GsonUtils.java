/*
 * Parses JSON into a given class with one shared Gson instance, which is thread-safe.
 */
package com.telvolio.webapp.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
