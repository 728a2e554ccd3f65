/*
 * Starts activities with string extras given as flat key-value pairs, and opens the app's private
 * preferences file.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ActivityUtils {

    // 保存用户信息的文件名
    private static final String PREFERENCES_NAME = "eenterprise";

    /**
     * 打开新页面，参数按 键, 值, 键, 值 … 成对放入Intent
     */
    public static void toNewActivity(Context context, Class<?> cls, String... keyValues) {
        Intent intent = new Intent(context, cls);
        // Pairs are read two at a time; with an odd count the last key is dropped, so five strings
        // give two extras.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        context.startActivity(intent);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
