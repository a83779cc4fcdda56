// Stand-in for SafeDK's start-up hook (AppLovin's build-time SafeDK instrumentation): does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
