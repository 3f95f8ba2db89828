/*
 * Holds the channel name and feature flags read from Android resources. init must run before any
 * field is read; until then googlePlayEnable is false and gameAppChannel is null.
 */
package cn.daldatix.gameapp;

import android.content.Context;
import android.content.res.Resources;

public class ConfigInfo {
    public static String gameAppChannel;
    public static boolean androidLogEnable = false;
    public static boolean googlePlayEnable;
    public static boolean tvEnable = false;

    public static void init(Context c) {
        Resources rsrc = c.getResources();
        gameAppChannel = rsrc.getString(R.string.game_app_channel);
        androidLogEnable = rsrc.getBoolean(R.bool.android_log_enable);
        googlePlayEnable = rsrc.getBoolean(R.bool.google_play_enable);
        tvEnable = rsrc.getBoolean(R.bool.tv_enable);
    }
}
