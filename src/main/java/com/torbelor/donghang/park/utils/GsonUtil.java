/*
 * The TypeToken keeps generic types such as List<Version> that a plain Class would lose. A new
 * Gson is built on each call.
 */
package com.torbelor.donghang.park.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return new Gson().fromJson(json, typeToken.getType());
    }
}
