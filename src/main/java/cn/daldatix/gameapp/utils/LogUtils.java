/*
 * Wraps Android logging, toasts and stdout behind the ConfigInfo.androidLogEnable flag, which is
 * checked on every call, so when it is false all five methods do nothing. The Logcat entries share
 * the tag "LogUtils".
 */
package cn.daldatix.gameapp.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.daldatix.gameapp.ConfigInfo;

public class LogUtils {
    private static String logTag = "LogUtils";

    public static void log(String msg) {
        if (ConfigInfo.androidLogEnable) {
            Log.d(logTag, msg);
        }
    }
    
    public static void logToast(Context context, String msg) {
        if (ConfigInfo.androidLogEnable) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void systemOut(String msg) {
        if (ConfigInfo.androidLogEnable) {
            System.out.println(msg);
        }
    }

    public static void w(String msg) {
        if (ConfigInfo.androidLogEnable) {
            Log.w(logTag, msg);
        }
    }
    
    /**
     * The exception is passed to Log.e so its stack trace is written along with the message.
     */
    public static void e(String msg, Exception ex) {
        if (ConfigInfo.androidLogEnable) {
            Log.e(logTag, msg, ex);
        }
    }
}
