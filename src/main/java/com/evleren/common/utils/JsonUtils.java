package com.evleren.common.utils;

import com.google.gson.Gson;

/**
 * Gson helpers for turning beans into json text and back.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Throws JsonSyntaxException when the text is not valid json for the class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
