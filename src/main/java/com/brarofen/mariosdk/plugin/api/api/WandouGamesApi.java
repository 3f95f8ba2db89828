/*
 * Offers one static start-up call that stores the application context and keys in SdkPrefs, then
 * starts SdkBootstrap before marking the SDK ready.
 */
package com.brarofen.mariosdk.plugin.api.api;

import android.content.Context;

import com.brarofen.mariosdk.plugin.api.bootstrap.SdkBootstrap;
import com.brarofen.mariosdk.plugin.api.bootstrap.SdkPrefs;

public class WandouGamesApi {

    /**
     * Set only once SdkBootstrap returns, so it stays false if any earlier step throws.
     */
    public static boolean isReady;
    private static Context appContext;

    /** The SDK's start: keeps the keys, installs and starts the plug-in, then is ready. */
    public static void init(Context context, long appKey, String securityKey) {
        appContext = context.getApplicationContext();
        SdkPrefs.init(appContext);
        SdkPrefs.setAppKey(appKey);
        SdkPrefs.setSecurityKey(securityKey);
        SdkBootstrap.initIfNeeded(appContext, appKey, securityKey);
        isReady = true;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
