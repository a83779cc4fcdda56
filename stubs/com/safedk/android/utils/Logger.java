// Stand-in for SafeDK's logger (AppLovin's build-time SafeDK instrumentation): d() writes the
// line to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
