/*
 * Stand-in for the outside logging library com.utils.L, which no registry serves: only the
 * members the app calls, logging through android.util.Log while isDebug is on.
 */
package com.utils;

import android.util.Log;

public class L {

    private static final String TAG = "L";

    public static boolean isDebug = false;

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }
}
