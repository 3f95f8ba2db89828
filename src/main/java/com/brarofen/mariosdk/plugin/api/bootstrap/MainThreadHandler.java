/*
 * Lazily creates one handler on the main looper, shared by all callers, so posted runnables and
 * toast messages run on the UI thread.
 */
package com.brarofen.mariosdk.plugin.api.bootstrap;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private static Handler mainHandler;
    private static byte[] lock = new byte[0];

    public static Handler getHandler() {
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new ToastHandler(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }

    public static void post2(Runnable runnable) {
        getHandler().post(runnable);
    }
}
