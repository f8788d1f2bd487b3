/*
 * Debug logging shortcut that writes every message under one fixed tag.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "webapp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
