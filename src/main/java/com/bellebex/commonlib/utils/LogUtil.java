/*
 * Writes info and error lines to the Android log under one fixed tag; String.valueOf turns a null
 * message into "null".
 */
package com.bellebex.commonlib.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "bellebex";

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printExceptionInfo(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
