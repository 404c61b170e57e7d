package com.daldevan.suzhouhaoxingapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置存储，一个应用一个实例，对应一个SharedPreferences文件。
 */
public class SharedPreferUtil {

    private static final String FILE_NAME = "config";
    private static SharedPreferUtil instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SharedPreferUtil(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharedPreferUtil(app);
        }
        return instance;
    }

    public boolean getValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
