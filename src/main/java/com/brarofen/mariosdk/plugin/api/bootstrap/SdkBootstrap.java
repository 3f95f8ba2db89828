/*
 * Chooses where the SDK plugin is loaded from and starts the plugin framework with that source.
 * Setup runs only when the host class loader cannot resolve the plugin API class. A verify APK in
 * external storage under MarioPlugin/<appKey>/ is used if its version code exceeds 306 and its
 * signers match the host app. Otherwise the plugin bundled in the host assets is used.
 */
package com.brarofen.mariosdk.plugin.api.bootstrap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.mariosdk.plugin.api.config.ApkConfigLoader;
import com.brarofen.mariosdk.plugin.api.config.BuiltinConfigLoader;
import com.brarofen.pluginframework.PluginFrameworkInitor;
import com.brarofen.pluginframework.PluginManager;
import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginType;

import java.io.File;

public class SdkBootstrap {

    public static void initIfNeeded(Context context, long appKey, String securityKey) {
        try {
            if (context != null && context.getClassLoader()
                    .loadClass("com.brarofen.mariosdk.plugin.apk.api.WandouGamesPlugin") == null) {
                initPlugin(context, appKey);
            }
        } catch (ClassNotFoundException e) {
            // A missing class is the normal route into setup.
            initPlugin(context, appKey);
        }
    }

    private static void initPlugin(Context context, long appKey) {
        ConfigLoader configLoader;
        File verifyFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "MarioPlugin"
                + File.separator + appKey
                + File.separator + "mario-sdk-verify.apk");
        if (verifyFile.exists()) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(verifyFile.getAbsolutePath(), 0);
            // 306 is the version the builtin config declares, so only a newer verify APK replaces
            // the bundled plugin.
            if (packageInfo != null && packageInfo.versionCode > 306
                    && PluginManager.hasMatchingSignature(context, verifyFile.getAbsolutePath())) {
                String uri = verifyFile.toURI().toString();
                configLoader = new ApkConfigLoader(packageInfo.versionCode, uri);
            } else {
                configLoader = new BuiltinConfigLoader();
            }
        } else {
            configLoader = new BuiltinConfigLoader();
        }

        PluginFrameworkInitor.init(context, configLoader, PluginType.SDK_USE);
    }

    /**
     * Runs readyRunnable once the API reports ready and initRunnable otherwise, synchronously on
     * the calling thread; a null runnable for the chosen branch is skipped.
     */
    public static void runWhenReady(Context context, Runnable initRunnable,
                                    Runnable readyRunnable) {
        if (WandouGamesApi.isReady) {
            if (readyRunnable != null) {
                readyRunnable.run();
            }
        } else {
            if (initRunnable != null) {
                initRunnable.run();
            }
        }
    }
}
